package com.welsavel.sdk.concurrent;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The Future Task that is aware of SDK tasks
 */
@Deprecated
public class SdkPriorityFutureTask<V> extends FutureTask<V>
    implements SdkTask, SdkTaskDelegateWrapper, SdkTaskDependent<SdkTask>, SdkTaskPriorityWrapper<SdkTask>
{

    /**
     * Task delegate that the task calls are forwarded to
     */
    final Object delegate;

    /**
     * Creates a <tt>FutureTask</tt> that will, upon running, execute the
     * given <tt>Callable</tt>.
     *
     * @param callable the callable task
     * @throws NullPointerException if callable is null
     */
    public SdkPriorityFutureTask(Callable<V> callable)
    {
        super(callable);
        // A callable that itself implements all three task interfaces becomes the delegate, so its
        // priority and dependencies apply. Otherwise a fresh NORMAL SdkPriorityTask is used.
        // Because this overridable method runs in the constructor, an override sees subclass
        // fields before they are initialized.
        this.delegate = checkAndInitSdkTaskDelegate(callable);
    }


    /**
     * Creates a <tt>FutureTask</tt> that will, upon running, execute the
     * given <tt>Runnable</tt>, and arrange that <tt>get</tt> will return the
     * given result on successful completion.
     *
     * @param runnable the runnable task
     * @param result the result to return on successful completion. If
     * you don't need a particular result, consider using
     * constructions of the form:
     * <tt>Future&lt;?&gt; f = new SdkPriorityFutureTask(runnable, null)</tt>
     * @throws NullPointerException if runnable is null
     */
    public SdkPriorityFutureTask(Runnable runnable, V result)
    {
        super(runnable, result);
        this.delegate = checkAndInitSdkTaskDelegate(runnable);
    }

    public <T extends SdkTaskDependent<SdkTask> & SdkTaskPriorityWrapper<SdkTask> & SdkTask> SdkPriorityFutureTask(
        Callable<V> callable,
        T delegate)
    {
        super(callable);
        // The callable is checked first, so a task-aware callable wins over the delegate passed
        // in.
        this.delegate = checkAndInitSdkTaskDelegate(callable, delegate);
    }

    public <T extends SdkTaskDependent<SdkTask> & SdkTaskPriorityWrapper<SdkTask> & SdkTask> SdkPriorityFutureTask(
        Runnable runnable,
        V result, T delegate)
    {
        super(runnable, result);
        this.delegate = checkAndInitSdkTaskDelegate(runnable, delegate);
    }

    @Override
    public int compareTo(@NonNull SdkTask another)
    {
        // Ordering follows the delegate, so wrapping a task does not change where it sorts.
        return getSdkTaskDelegate().compareTo(another);
    }

    /**
     * Casts the generic delegate object to the task interfaces
     * @return the delegate object
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends SdkTaskDependent<SdkTask> & SdkTaskPriorityWrapper<SdkTask> & SdkTask> T getSdkTaskDelegate()
    {
        // Holds as long as checkAndInitSdkTaskDelegate only returns objects passing
        // isProperPriorityTaskDelegate or a new SdkPriorityTask.
        return (T) delegate;
    }

    /**
     * @return either the same task delegate if it implements an interface or creates and initializes
     * the default delegate object {@link SdkPriorityTask}
     */
    @SuppressWarnings("unchecked")
    protected <T extends SdkTaskDependent<SdkTask> & SdkTaskPriorityWrapper<SdkTask> & SdkTask>
         T checkAndInitSdkTaskDelegate(Object object)
    {
        // A null object returns false without logging, while any other non-task object logs a
        // warning. Either way each gets its own default delegate.
        return SdkPriorityTask.isProperPriorityTaskDelegate(object) ? (T) object : (T) new SdkPriorityTask();
    }

    /**
     * @return either the same task delegate if it implements an interface or creates and initializes
     * the default delegate object {@link SdkPriorityTask}
     */
    @SuppressWarnings("unchecked")
    protected <T extends SdkTaskDependent<SdkTask> & SdkTaskPriorityWrapper<SdkTask> & SdkTask>
        T checkAndInitSdkTaskDelegate(Object object, T dependent)
    {
        // Precedence is the wrapped object first, then the given delegate, then a new default. For
        // example, PriorityExecutor passes a plain Runnable plus the async task, so the async task
        // is chosen.
        if (SdkPriorityTask.isProperPriorityTaskDelegate(object)) return (T) object;
        if (SdkPriorityTask.isProperPriorityTaskDelegate(dependent)) return dependent;
        // Reached when the delegate is null or lacks an interface, giving a NORMAL priority with
        // no dependencies.
        return (T) new SdkPriorityTask();
    }

    /**
     * Marks a task as complete (when required)
     *
     * @param r true if the task is complete
     */
    @Override
    public void setTaskComplete(boolean r)
    {
        getSdkTaskDelegate().setTaskComplete(r);
    }

    /**
     * @return task completion status
     */
    @Override
    public boolean isTaskComplete()
    {
        return getSdkTaskDelegate().isTaskComplete();
    }

    /**
     * Sets the error this task threw (if any)
     *
     * @param t throwable exception
     */
    @Override
    public void setTaskError(Throwable t)
    {
        getSdkTaskDelegate().setTaskError(t);
    }

    /**
     * @return possible exception thrown by this task
     */
    @Override
    public Throwable getTaskError()
    {
        return getSdkTaskDelegate().getTaskError();
    }

    @Override
    public void addTaskDependent(SdkTask dependency)
    {
        getSdkTaskDelegate().addTaskDependent(dependency);
    }


    @Override
    public Collection<SdkTask> getTaskDependents()
    {
        return getSdkTaskDelegate().getTaskDependents();
    }

    @Override
    public boolean areDependenciesAddressed()
    {
        return getSdkTaskDelegate().areDependenciesAddressed();
    }

    @Override
    public SdkTaskPriority getTaskPriority()
    {
        return getSdkTaskDelegate().getTaskPriority();
    }
}
