package com.welsavel.sdk.concurrent;

/**
 * A unit of work that the {@link SdkTaskPriorityExecutor} orders and tracks. Its completion flag
 * is what the tasks depending on it wait for.
 */
public interface SdkTask extends Comparable<SdkTask>
{
    void setTaskComplete(boolean complete);

    boolean isTaskComplete();

    void setTaskError(Throwable t);

    Throwable getTaskError();
}
