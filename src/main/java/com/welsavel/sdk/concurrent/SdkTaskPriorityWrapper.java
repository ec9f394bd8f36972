package com.welsavel.sdk.concurrent;

/**
 * A task that carries a priority.
 *
 * @param <T> the type of the tasks it is compared with
 */
public interface SdkTaskPriorityWrapper<T>
{
    SdkTaskPriority getTaskPriority();
}
