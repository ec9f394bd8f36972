package it.dralefen.sdk;

import it.dralefen.sdk.exception.DralefenError;

import java.util.List;

/**
 * A search task listener that does nothing, for callers that override only what they need.
 */
public class DralefenSearchTaskListenerAdapter implements DralefenSearchTaskListener {

    @Override
    public void onDralefenSearchTaskFailed(DralefenSearchTask task, List<DralefenError> errors) {
    }

    @Override
    public void onDralefenSearchTaskFinished(DralefenSearchTask task, DralefenSearchResponse response) {
    }

    @Override
    public void onDralefenSearchTaskReceivedUpdate(DralefenSearchTask task, DralefenSearchResponseUpdate.ImageUploaded imageUploaded) {
    }

    @Override
    public void onDralefenSearchTaskReceivedUpdate(DralefenSearchTask task, DralefenSearchResponseUpdate.JobCreated jobCreated) {
    }

    @Override
    public void onDralefenSearchTaskReceivedUpdate(DralefenSearchTask task, DralefenSearchResponseUpdate.ResultsReceived resultsReceived) {
    }

    @Override
    public void onDralefenSearchTaskReceivedUpdate(DralefenSearchTask task, DralefenSearchResponseUpdate.TagFound tagFound) {
    }
}
