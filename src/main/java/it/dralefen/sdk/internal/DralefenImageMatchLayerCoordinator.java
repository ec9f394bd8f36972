/*
 * Decides which layer to show when an image-match search task reports results or fails. Several
 * results go to the inherited multiple-result handling. A single result lets the UI delegate veto
 * the default detail layer; otherwise a web view layer for result 0 is pushed. A failure runs the
 * inherited failure handling, then pushes an error layer. The presentation controller, delegate
 * and stored search task all come from DralefenSearchTaskLayerCoordinator.
 */
package it.dralefen.sdk.internal;

import androidx.annotation.Nullable;

import it.dralefen.sdk.DralefenItemDescriptor;
import it.dralefen.sdk.DralefenOptions;
import it.dralefen.sdk.DralefenSearchResponseUpdate;
import it.dralefen.sdk.DralefenSearchTask;
import it.dralefen.sdk.DralefenSession;
import it.dralefen.sdk.DralefenUIDelegate;
import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.internal.analytics.EventReporter;
import it.dralefen.sdk.internal.config.ConfigHelper;

import java.util.List;

/**
 * Internal use only.
 */
class DralefenImageMatchLayerCoordinator extends DralefenSearchTaskLayerCoordinator {

    /**
     * Internal constructor.
     */
    DralefenImageMatchLayerCoordinator(DralefenLayerPresentationController presentationController,
                                    DralefenThemeImpl theme,
                                    DralefenUIDelegate uiDelegate,
                                    EventReporter eventReporter,
                                    BitmapUtils bitmapUtils,
                                    ConfigHelper configHelper,
                                    DralefenSearchResponseHelper responseHelper,
                                    DralefenSession session,
                                    DralefenSearchHistoryManager searchHistoryManager,
                                    LabsManager labsManager,
                                    Boolean showResultsAllIcon,
                                    @Nullable DralefenOptions.SearchResultsListType resultsListType) {
        // All collaborators are handed to the superclass unchanged; resultsListType may be null.
        super(presentationController, theme, uiDelegate, eventReporter, bitmapUtils, configHelper,
              responseHelper, session, searchHistoryManager, labsManager, showResultsAllIcon, resultsListType);
    }

    @Override
    public void onDralefenSearchTaskReceivedUpdate(DralefenSearchTask searchTask, DralefenSearchResponseUpdate.ResultsReceived update) {
        // The early return guarantees the index-0 lookups below only run when the response holds
        // exactly one result.
        if (!hasSingleResult(update.getResponse())) {
            // handle multiple results
            handleMultipleResult(searchTask);
            return;
        }

        // With no delegate the default layer is always shown. If the delegate declines, only an
        // ejected event is tracked. Its job id comes from the stored searchTask field rather than
        // the callback parameter, and is null while that task has no response.
        if (uiDelegate != null && !uiDelegate.shouldDisplayDefaultItemDetailLayerForItem(
                new DralefenItemDescriptor(getId(0), getSearchResultItem(0)))) {
            trackLayerEjectedEvent(this.searchTask.getResponse() != null ? this.searchTask.getResponse().getJobId() : null);
            return;
        }

        presentationController.pushLayer(buildWebViewLayer(0));
    }

    @Override
    public void onDralefenSearchTaskFailed(DralefenSearchTask searchTask, List<DralefenError> errors) {
        // The superclass handling runs before the error layer is pushed, so its work precedes the
        // layer change.
        super.onDralefenSearchTaskFailed(searchTask, errors);

        presentationController.pushLayer(buildErrorLayer(errors));
    }
}
