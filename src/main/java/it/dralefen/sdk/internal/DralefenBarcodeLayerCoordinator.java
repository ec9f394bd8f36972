/*
 * Handles search-task callbacks for the barcode flow, on top of the shared search-task layer
 * coordination it inherits. A result set with anything other than one item goes to the inherited
 * multiple-result handling. A single item is shown in the default web view layer unless the UI
 * delegate declines it, in which case only a layer-ejected analytics event is sent. On failure,
 * the base handling runs first and then an error layer is pushed onto the presentation controller.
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

class DralefenBarcodeLayerCoordinator extends DralefenSearchTaskLayerCoordinator {

    DralefenBarcodeLayerCoordinator(DralefenLayerPresentationController presentationController,
                                 DralefenThemeImpl dralefenTheme,
                                 DralefenUIDelegate uiDelegate,
                                 EventReporter analyticsEventReporter,
                                 BitmapUtils bitmapUtils,
                                 ConfigHelper configHelper,
                                 DralefenSearchResponseHelper searchResponseHelper,
                                 DralefenSession dralefenSession,
                                 DralefenSearchHistoryManager searchHistoryManager,
                                 LabsManager labsManager,
                                 Boolean shouldTakeBitmapScreenshots,
                                 @Nullable DralefenOptions.SearchResultsListType searchResultsListType) {
        super(presentationController, dralefenTheme, uiDelegate, analyticsEventReporter,
                bitmapUtils, configHelper, searchResponseHelper, dralefenSession, searchHistoryManager,
                labsManager, shouldTakeBitmapScreenshots, searchResultsListType);
    }

    @Override
    public void onDralefenSearchTaskReceivedUpdate(DralefenSearchTask task, DralefenSearchResponseUpdate.ResultsReceived update) {

        // If there is not exactly one result, hand off to the multiple-result handling.
        if (!hasSingleResult(update.getResponse())) {
            // The early return keeps the single-item code below from reading index 0 when the
            // response does not hold exactly one result.
            handleMultipleResult(task);
            return;
        }

        // If uiDelegate wants to use the default WebViewLayer to display this Search Result
        // then display the layer.
        boolean shouldDisplayDefault = uiDelegate == null || uiDelegate.shouldDisplayDefaultItemDetailLayerForItem(new DralefenItemDescriptor(getId(0), getSearchResultItem(0)));

        if (shouldDisplayDefault) {
            // This pushes onto the shared presentation controller, which stacks the web view for
            // result 0 above the current layer.
            presentationController.pushLayer(buildWebViewLayer(0));

        // If uiDelegate does not want to use the default WebViewLayer to display the search result,
        // track the layer ejected event instead.
        } else {
            // The job id comes from the inherited searchTask field rather than the task parameter.
            // When that field's response is null, the event is tracked with a null job id.
            String jobId = searchTask.getResponse() != null ? searchTask.getResponse().getJobId() : null;
            trackLayerEjectedEvent(jobId);
        }
    }

    @Override
    public void onDralefenSearchTaskFailed(DralefenSearchTask task, List<DralefenError> errors) {
        // The superclass handling runs before the error layer is built and pushed, so its work is
        // done before the new layer appears.
        super.onDralefenSearchTaskFailed(task, errors);
        presentationController.pushLayer(buildErrorLayer(errors));
    }
}
