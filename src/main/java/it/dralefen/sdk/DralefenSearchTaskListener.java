package it.dralefen.sdk;

import it.dralefen.sdk.exception.DralefenError;

import java.util.List;

/**
 * Follows one search task: its updates while the workflow runs, then either its response or its
 * errors.
 */
public interface DralefenSearchTaskListener {

    void onDralefenSearchTaskFailed(DralefenSearchTask task, List<DralefenError> errors);

    void onDralefenSearchTaskFinished(DralefenSearchTask task, DralefenSearchResponse response);

    void onDralefenSearchTaskReceivedUpdate(DralefenSearchTask task, DralefenSearchResponseUpdate.ImageUploaded imageUploaded);

    void onDralefenSearchTaskReceivedUpdate(DralefenSearchTask task, DralefenSearchResponseUpdate.JobCreated jobCreated);

    void onDralefenSearchTaskReceivedUpdate(DralefenSearchTask task, DralefenSearchResponseUpdate.ResultsReceived resultsReceived);

    void onDralefenSearchTaskReceivedUpdate(DralefenSearchTask task, DralefenSearchResponseUpdate.TagFound tagFound);
}
