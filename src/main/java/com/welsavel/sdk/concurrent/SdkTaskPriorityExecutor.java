package com.welsavel.sdk.concurrent;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs SDK tasks, higher priorities first. A task whose dependencies are not all complete is held
 * back until they are. When a task ends, whether it succeeded, failed or was cancelled, it is
 * marked complete (with its error, if any), and the held tasks that no longer wait are queued.
 */
public class SdkTaskPriorityExecutor extends ThreadPoolExecutor
{
    private static final long KEEP_ALIVE_SECONDS = 30;

    /**
     * Tasks waiting for their dependencies; guarded by itself
     */
    private final List<SdkPriorityFutureTask<?>> heldTasks = new ArrayList<>();

    public static SdkTaskPriorityExecutor create()
    {
        return new SdkTaskPriorityExecutor(Math.max(2, Runtime.getRuntime().availableProcessors()));
    }

    public SdkTaskPriorityExecutor(int threads)
    {
        // The queue orders the tasks through their compareTo, so the highest priority is taken
        // first.
        super(threads, threads, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
        allowCoreThreadTimeOut(true);
    }

    @Override
    public void execute(@NonNull Runnable command)
    {
        final SdkPriorityFutureTask<?> task = command instanceof SdkPriorityFutureTask
            ? (SdkPriorityFutureTask<?>) command
            : new SdkPriorityFutureTask<>(command, null);
        // Checked under the lock that releaseHeldTasks takes after marking a task complete, so a
        // dependency that completes meanwhile cannot leave this task held for good.
        synchronized (heldTasks)
        {
            if (!task.areDependenciesAddressed())
            {
                heldTasks.add(task);
                return;
            }
        }
        super.execute(task);
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value)
    {
        return new SdkPriorityFutureTask<>(runnable, value);
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable)
    {
        return new SdkPriorityFutureTask<>(callable);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t)
    {
        super.afterExecute(r, t);
        final SdkPriorityFutureTask<?> task = (SdkPriorityFutureTask<?>) r;
        Throwable error = t;
        if (error == null)
        {
            try
            {
                // The task has run, so this returns at once.
                task.get();
            }
            catch (ExecutionException e)
            {
                error = e.getCause();
            }
            catch (CancellationException e)
            {
                // a cancelled task completes without an error
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
        if (error != null)
        {
            task.setTaskError(error);
        }
        task.setTaskComplete(true);
        releaseHeldTasks();
    }

    private void releaseHeldTasks()
    {
        final List<SdkPriorityFutureTask<?>> ready = new ArrayList<>();
        synchronized (heldTasks)
        {
            for (Iterator<SdkPriorityFutureTask<?>> iterator = heldTasks.iterator(); iterator.hasNext(); )
            {
                final SdkPriorityFutureTask<?> held = iterator.next();
                if (held.areDependenciesAddressed())
                {
                    iterator.remove();
                    ready.add(held);
                }
            }
        }
        if (isShutdown())
        {
            return;
        }
        for (SdkPriorityFutureTask<?> task : ready)
        {
            super.execute(task);
        }
    }
}
