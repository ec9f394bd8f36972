package com.welsavel.sdk.concurrent;

import androidx.annotation.NonNull;

import com.welsavel.sdk.WelsavelSdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@Deprecated
public class SdkPriorityTask implements SdkTask, SdkTaskDependent<SdkTask>, SdkTaskPriorityWrapper<SdkTask>
{
    /**
     * List of the dependencies for this task
     */
    private final List<SdkTask> dependents;

    /**
     * No need to use synchronized method calls every time you check it
     */
    private final AtomicBoolean completed;

    /**
     * A container for the error that happened during the task execution
     */
    private final AtomicReference<Throwable> error;

    public SdkPriorityTask()
    {
        super();
        this.dependents = new ArrayList<>();
        // inner set interface is already thread safe with no need of "synchronized"
        this.completed = new AtomicBoolean(false);
        // inner get/set interface is already thread safe with no need of "synchronized"
        this.error = new AtomicReference<>(null);
    }

    /**
     * Compares the priorities of this task and the target task
     * @param another target task
     * @return the comparison result
     */
    @Override
    public int compareTo(@NonNull SdkTask another)
    {
        return SdkTaskPriority.compare(this, another);
    }

    /**
     * A convenience method for task execution
     */
    @Override
    public void setTaskComplete(boolean completed)
    {
        // Completion is only this flag, set by the caller, and is not derived from actual
        // execution. It can be reset to false.
        this.completed.set(completed);
    }

    /**
     * @return true if the task is complete
     */
    @Override
    public boolean isTaskComplete()
    {
        return completed.get();
    }

    /**
     * Set the task exception happen during task execution (when required)
     * @param error task error
     */
    @Override
    public void setTaskError(Throwable error)
    {
        // The last call wins, and passing null clears the stored error.
        this.error.set(error);
    }

    /**
     * @return the task error happen during task execution (when required)
     */
    @Override
    public Throwable getTaskError()
    {
        return this.error.get();
    }

    /**
     * Add a task that must complete before this one
     */
    @Override
    public void addTaskDependent(SdkTask dependency)
    {
        dependents.add(dependency);
    }

    /**
     * @return an unmodifiable view of the dependencies
     */
    @Override
    synchronized public Collection<SdkTask> getTaskDependents()
    {
        // This is a live view rather than a copy, so dependencies added later appear in it.
        return Collections.unmodifiableCollection(this.dependents);
    }

    /**
     * @return true if all dependencies are complete
     */
    @Override
    public boolean areDependenciesAddressed()
    {
        // An empty dependency list yields true. A single dependency whose flag is unset yields
        // false.
        for (SdkTask dependency : getTaskDependents())
        {
            if (!dependency.isTaskComplete()) return false;
        }
        return true;
    }

    /**
     * @return the normal task priority by default
     */
    @Override
    public SdkTaskPriority getTaskPriority()
    {
        // This is constant. Subclasses override it to get another priority.
        return SdkTaskPriority.NORMAL;
    }

    /**
     * Checks the class structure to see if the object is the proper task for comparison
     *
     * @param object target object
     * @return true if object is a non-null SdkTask, SdkTaskDependent and SdkTaskPriorityWrapper object
     */
    public static boolean isProperPriorityTaskDelegate(Object object)
    {
        try
        {
            // Casting null succeeds, so null reaches the null checks and returns false. A non-null
            // object lacking any one interface throws at the first failing cast.
            SdkTaskDependent sdkTaskDependent = (SdkTaskDependent) object;
            SdkTask sdkTask = (SdkTask) object;
            SdkTaskPriorityWrapper sdkTaskPriorityWrapper = (SdkTaskPriorityWrapper) object;
            return (sdkTaskDependent != null && sdkTask != null && sdkTaskPriorityWrapper != null);
        }
        catch (ClassCastException e)
        {
            // The message uses the object's toString.
            WelsavelSdk.getLogger().w("SdkPriorityTask", "Object " + object + " is not a proper task delegate.");
            return false;
        }
    }
}
