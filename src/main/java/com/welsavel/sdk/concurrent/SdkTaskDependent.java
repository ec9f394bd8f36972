package com.welsavel.sdk.concurrent;

import java.util.Collection;

/**
 * A task that must wait for other tasks before it runs.
 *
 * @param <T> the type of the tasks waited for
 */
public interface SdkTaskDependent<T>
{
    /**
     * Adds a task that must complete before this one
     */
    void addTaskDependent(T task);

    Collection<T> getTaskDependents();

    /**
     * @return true when every task added is complete
     */
    boolean areDependenciesAddressed();
}
