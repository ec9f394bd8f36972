/*
 * Reacts to search-task updates in the universal flow. When results arrive it picks single-result
 * or multi-result handling, and on failure it pushes an error layer. Upload and tag updates also
 * change layers as they come in. Behavior splits on isAutoShowLayer. In auto-show mode, the layer
 * already on screen is retitled or updated in place. Otherwise, tags go to the loading view
 * models, and a loading layer is pushed once the search animation ends with nothing on screen. The
 * presentationController and viewModels come from the superclass and are shared by all these
 * callbacks.
 */
package it.dralefen.sdk.internal;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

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

class DralefenUniversalLayerCoordinator extends DralefenSearchTaskLayerCoordinator {

    DralefenUniversalLayerCoordinator(DralefenLayerPresentationController presentationController, DralefenThemeImpl theme, DralefenUIDelegate delegate, EventReporter eventReporter, BitmapUtils bitmapUtils, ConfigHelper configHelper, DralefenSearchResponseHelper dralefenSearchResponseHelper, DralefenSession session, DralefenSearchHistoryManager searchHistoryManager, LabsManager labsManager, Boolean autoShow, @Nullable DralefenOptions.SearchResultsListType listType) {
        super(presentationController, theme, delegate, eventReporter, bitmapUtils, configHelper, dralefenSearchResponseHelper, session, searchHistoryManager, labsManager, autoShow, listType);
    }

    @Override
    public void onDralefenSearchTaskReceivedUpdate(DralefenSearchTask task, DralefenSearchResponseUpdate.ResultsReceived update) {
        // Routing depends only on hasSingleResult for the response, and both handlers are
        // inherited from the superclass.
        if (hasSingleResult(task.getResponse())) {
            handleSingleResult(task);
        } else {
            handleMultipleResult(task);
        }
    }

    @Override
    public void onDralefenSearchTaskFailed(DralefenSearchTask task, List<DralefenError> errors) {
        // Superclass failure handling runs first, then the error layer is pushed on top of
        // whatever stack is present.
        super.onDralefenSearchTaskFailed(task, errors);
        presentationController.pushLayer(buildErrorLayer(errors));
    }

    @Override
    public void onDralefenSearchTaskReceivedUpdate(DralefenSearchTask task, DralefenSearchResponseUpdate.ImageUploaded update) {
        // Only auto-show mode reacts to the upload finishing, and otherwise this update is
        // ignored.
        if (isAutoShowLayer()) {
            setHasUploadedImage(true);
            updateListLayerTitle(R.string.dralefen_layer_list_analyzing);
        }
    }

    @Override
    public void onDralefenSearchTaskReceivedUpdate(DralefenSearchTask task, DralefenSearchResponseUpdate.TagFound update) {
        // A null update returns early, before update.getResponse() would be dereferenced below.
        if (update == null) {
            return;
        }
        if (isAutoShowLayer()) {
            // In auto-show mode, tags are applied only when a layer is already shown, so with an
            // empty stack the update is dropped.
            if (presentationController.getTopLayer() != null) {
                updateExistingListLayer(presentationController.getTopLayer(), update);
            }
        } else {
            // Locking viewModels keeps the list from changing during iteration when other code
            // synchronizes on the same object. Each loading view model receives its own copy of
            // the tag list.
            synchronized (viewModels) {
                for (DralefenBaseLayerViewModel dralefenBaseLayerViewModel : viewModels) {
                    if (dralefenBaseLayerViewModel instanceof DralefenLoadingLayerViewModel) {
                        ((DralefenLoadingLayerViewModel) dralefenBaseLayerViewModel).getTagsProperty().setValue(new ArrayList<>(update.getResponse().getTags()));
                    }
                }
            }
        }
    }

    @VisibleForTesting
    private final SearchAnimationCompletionListener searchAnimationCompletionListener = new SearchAnimationCompletionListener() {
        @Override
        public void onSearchAnimationComplete() {
            // A loading layer is pushed only when nothing is on screen and auto-show is off, so an
            // existing layer is never covered by a second one.
            if (presentationController.getTopLayer() == null) {
                if(!isAutoShowLayer()) {
                    presentationController.pushLayer(buildLoadingLayer());
                }
            }
        }
    };

    @Nullable
    @Override
    public SearchAnimationCompletionListener getSearchAnimCompletionListener() {
        return searchAnimationCompletionListener;
    }
}
