package com.welsavel.sdk.concurrent;

/**
 * A task that forwards its task calls to a delegate.
 */
public interface SdkTaskDelegateWrapper
{
    <T extends SdkTaskDependent<SdkTask> & SdkTaskPriorityWrapper<SdkTask> & SdkTask> T getSdkTaskDelegate();
}
