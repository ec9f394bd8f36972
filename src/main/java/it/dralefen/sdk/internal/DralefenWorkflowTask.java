package it.dralefen.sdk.internal;

/**
 * One run of a server workflow for a search request.
 */
public interface DralefenWorkflowTask {

    void start(DralefenWorkflowTaskListener listener);

    void cancel();
}
