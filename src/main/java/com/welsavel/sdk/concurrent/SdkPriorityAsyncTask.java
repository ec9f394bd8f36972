package com.welsavel.sdk.concurrent;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * A utility class to simplify Android Priority Task scheduling in the background thread
 */
@Deprecated
public abstract class SdkPriorityAsyncTask<Params, Progress, Result> extends SdkAsyncTask<Params, Progress, Result>
    implements SdkTask, SdkTaskDelegateWrapper, SdkTaskDependent<SdkTask>, SdkTaskPriorityWrapper<SdkTask>
{
    /**
     * Default task delegate that the task calls are forwarded to
     */
    private final SdkPriorityTask delegate;

    public SdkPriorityAsyncTask()
    {
        // one delegate per task instance
        this.delegate = new SdkPriorityTask();
    }

    /**
     * Uses "task" priority executor to sort/run the tasks
     */
    @SuppressWarnings({"unchecked", "varargs"})
    public final void executeOnExecutor(final ExecutorService executorService, Params... params) {
        // The plain ExecutorService is wrapped so that each runnable handed over becomes a
        // SdkPriorityFutureTask carrying this task, letting its priority and dependencies be
        // queried from the queued item.
        super.executeOnExecutor(new PriorityExecutor(executorService, this), params);
    }

    /**
     * Compares the priorities of this task and another task
     * @param another The object to be compared.
     *
     * @return negative integer, zero, or
     *   a positive integer as this object is
     *   less than, equal to, or greater than
     *   the specified object.
     */
    @Override
    public int compareTo(@NonNull SdkTask another)
    {
        return SdkTaskPriority.compare(this, another);
    }

    /**
     * Add a task that must complete before this one
     */
    @Override
    public void addTaskDependent(SdkTask sdkTask)
    {
        // if the task has been executed, do not attempt to add dependents to it
        if (getStatus() != Status.PENDING)
            throw new IllegalStateException("Must not add Dependency after task is running");
        // Only reached while the status is PENDING, so the dependency list is settled before the
        // task starts.
        getSdkTaskDelegate().addTaskDependent(sdkTask);
    }

    /**
     * @return the unmodifiable collection of tasks this is depended on
     */
    @Override
    public Collection<SdkTask> getTaskDependents()
    {
        return getSdkTaskDelegate().getTaskDependents();
    }

    /**
     * @return true if there are no dependencies or all dependencies are satisfied
     */
    @Override
    public boolean areDependenciesAddressed()
    {
        return getSdkTaskDelegate().areDependenciesAddressed();
    }


    /**
     * A convenience method for task execution
     *
     * @param complete indicates if the task is completed
     */
    @Override
    public void setTaskComplete(boolean complete)
    {
        getSdkTaskDelegate().setTaskComplete(complete);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isTaskComplete()
    {
        return getSdkTaskDelegate().isTaskComplete();
    }

    /**
     * Exception that happened during task execution
     */
    @Override
    public void setTaskError(Throwable t)
    {
        getSdkTaskDelegate().setTaskError(t);
    }

    @Override
    public Throwable getTaskError()
    {
        return getSdkTaskDelegate().getTaskError();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T extends SdkTaskDependent<SdkTask> & SdkTaskPriorityWrapper<SdkTask> & SdkTask> T getSdkTaskDelegate()
    {
        // noinspection unchecked
        return (T) delegate;
    }

    /**
     * @return the priority of the task
     */
    @Override
    public SdkTaskPriority getTaskPriority()
    {
        // The delegate here is always a SdkPriorityTask, so this is NORMAL unless a subclass
        // overrides this method.
        return getSdkTaskDelegate().getTaskPriority();
    }

    /**
     * Executor that wraps each runnable into a {@link SdkPriorityFutureTask} for this task
     */
    static class PriorityExecutor<Result> implements Executor
    {
        private final Executor executor;
        private final SdkPriorityAsyncTask task;

        public PriorityExecutor(Executor executor, SdkPriorityAsyncTask asyncTask)
        {
            this.executor = executor;
            this.task = asyncTask;
        }

        @Override
        public void execute(@NonNull final Runnable r)
        {
            // The plain Runnable fails the delegate check, so the future task falls back to this
            // async task as its delegate. The result is null because the AsyncTask machinery
            // inside the runnable produces the real result.
            executor.execute(new SdkPriorityFutureTask<>(r, null, task));
        }
    }

}
