/*
 * Turns visual search task updates into changes to the layer stack, using the presentation
 * controller and view models inherited from its base coordinator. isAutoShowLayer picks between
 * two modes. In auto-show mode, upload and tag updates change a list layer that is already
 * showing. In the other mode, a loading layer is pushed once the search animation ends, and tag
 * updates feed it through its view model. Results are handed to handleMultipleResult, and failures
 * run the base handling before an error layer is pushed.
 */
package it.dralefen.sdk.internal;

import androidx.annotation.Nullable;

import it.dralefen.sdk.R;
import it.dralefen.sdk.DralefenOptions;
import it.dralefen.sdk.DralefenSearchResponseUpdate;
import it.dralefen.sdk.DralefenSearchTask;
import it.dralefen.sdk.DralefenSession;
import it.dralefen.sdk.DralefenUIDelegate;
import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.internal.analytics.EventReporter;
import it.dralefen.sdk.internal.config.ConfigHelper;

import java.util.ArrayList;
import java.util.List;

class DralefenVisualSearchLayerCoordinator extends DralefenSearchTaskLayerCoordinator{

    private final SearchAnimationCompletionListener animationCompletionListener = new SearchAnimationCompletionListener() {
        @Override
        public void onSearchAnimationComplete() {
            // Runs when the view reports that the search animation has finished. A loading layer
            // is pushed only when the stack is empty and auto-show mode is off.
            final DralefenBaseLayerFragment topLayer = presentationController.getTopLayer();
            if(topLayer != null) return; //no need to present the layer if it already exists

            if(!isAutoShowLayer()){
                presentationController.pushLayer(buildLoadingLayer());
            }
        }
    };

    DralefenVisualSearchLayerCoordinator(DralefenLayerPresentationController layerPresentationController,
                                      DralefenThemeImpl theme,
                                      DralefenUIDelegate uiDelegate,
                                      EventReporter reporter,
                                      BitmapUtils bitmapUtils,
                                      ConfigHelper configHelper,
                                      DralefenSearchResponseHelper responseHelper,
                                      DralefenSession sessionData,
                                      DralefenSearchHistoryManager searchHistoryManager,
                                      LabsManager labsManager,
                                      Boolean shouldFireCancelEvent,
                                      @Nullable DralefenOptions.SearchResultsListType resultsListType) {
        super(layerPresentationController,
                theme,
                uiDelegate,
                reporter,
                bitmapUtils,
                configHelper,
                responseHelper,
                sessionData,
                searchHistoryManager,
                labsManager,
                shouldFireCancelEvent,
                resultsListType);
    }

    @Override
    public void onDralefenSearchTaskReceivedUpdate(DralefenSearchTask task, DralefenSearchResponseUpdate.ResultsReceived update) {
        // Every results update goes to the inherited handleMultipleResult. The update object is
        // not read here.
        handleMultipleResult(task);
    }

    @Override
    public void onDralefenSearchTaskFailed(@SuppressWarnings("unused") DralefenSearchTask task, List<DralefenError> errors){
        // Base failure handling runs first, and then an error layer built from the error list is
        // pushed on top of whatever is showing.
        super.onDralefenSearchTaskFailed(task, errors);

        presentationController.pushLayer(buildErrorLayer(errors));
    }

    @SuppressWarnings("unused")
    @Override
    public void onDralefenSearchTaskReceivedUpdate(DralefenSearchTask task, DralefenSearchResponseUpdate.ImageUploaded update) {
        // Only auto-show mode reacts to the upload: it records that the image was uploaded and
        // changes the list layer title to the analyzing string.
        if (isAutoShowLayer()) {
            setHasUploadedImage(true);
            updateListLayerTitle(R.string.dralefen_layer_list_analyzing);
        }
    }

    @Override
    public void onDralefenSearchTaskReceivedUpdate(DralefenSearchTask task, DralefenSearchResponseUpdate.TagFound update) {
        // A null update is dropped before either mode reads its response.
        if(update == null) return;

        if (isAutoShowLayer()) {
            // update any open layer...
            final DralefenBaseLayerFragment topLayer = presentationController.getTopLayer();
            // Only the top layer is updated, so with an empty stack the tags from this update are
            // not shown in this mode.
            if(topLayer != null) updateExistingListLayer(topLayer, update);
        } else {
            // viewModels is locked so the list cannot change during the loop. Each loading-layer
            // view model's tags property receives its own copy of the response's tags.
            synchronized (viewModels) {
                for (DralefenBaseLayerViewModel viewModel : viewModels) {
                    if (viewModel instanceof DralefenLoadingLayerViewModel) {
                        // update loading layer
                        ((DralefenLoadingLayerViewModel) viewModel).getTagsProperty().setValue(new ArrayList<>(update.getResponse().getTags()));
                    }
                }
            }
        }
    }

    /**
     * Returns the same listener field every time, so it is never null here even though the
     * annotation allows it.
     */
    @Nullable
    @Override
    public SearchAnimationCompletionListener getSearchAnimCompletionListener() {
        return animationCompletionListener;
    }
}
