/*
 * Supplies analytics descriptors for workflow requests: factories for the queued and error
 * actions, both reported under the "Workflow Request" category.
 */
package it.dralefen.sdk.internal;

import it.dralefen.sdk.internal.analytics.BaseEventDescriptor;

class WorkflowRequestDescriptor extends BaseEventDescriptor {
    protected WorkflowRequestDescriptor(String action) {
        super(action);
    }

    static WorkflowRequestDescriptor workflowRequestQueued() {
        return new WorkflowRequestDescriptor("Workflow Execution Request - queued");
    }

    static WorkflowRequestDescriptor workflowRequestError() {
        return new WorkflowRequestDescriptor("Workflow Execution Request - error");
    }

    @Override
    public String getCategory() {
        return "Workflow Request";
    }
}
