package it.dralefen.sdk.internal;

import it.dralefen.sdk.exception.DralefenError;

import java.util.List;

/**
 * Told of each message a workflow task receives, then of its success or its errors.
 */
public interface DralefenWorkflowTaskListener {

    void onMessageReceived(DralefenWorkflowTask task, DralefenWorkflowTaskMessage message);

    void onFailure(DralefenWorkflowTask task, List<DralefenError> errors);

    void onSuccess(DralefenWorkflowTask task);
}
