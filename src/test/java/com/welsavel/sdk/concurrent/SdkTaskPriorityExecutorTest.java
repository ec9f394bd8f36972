package com.welsavel.sdk.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SdkTaskPriorityExecutorTest
{
    private final SdkTaskPriorityExecutor executor = new SdkTaskPriorityExecutor(1);
    private final List<String> ran = new CopyOnWriteArrayList<>();

    @After
    public void shutDown()
    {
        executor.shutdownNow();
    }

    private SdkPriorityFutureTask<Void> task(final String name, SdkPriorityTask delegate)
    {
        return new SdkPriorityFutureTask<>(() -> ran.add(name), null, delegate);
    }

    @Test
    public void aTaskRunsOnlyAfterTheTasksItDependsOn() throws Exception
    {
        SdkPriorityTask ignition = new SdkPriorityTask();
        SdkPriorityTask feature = new SdkPriorityTask();
        feature.addTaskDependent(ignition);
        SdkPriorityFutureTask<Void> featureTask = task("feature", feature);

        executor.execute(featureTask);
        executor.execute(task("ignition", ignition));
        featureTask.get(5, TimeUnit.SECONDS);

        assertEquals(List.of("ignition", "feature"), ran);
        assertTrue(ignition.isTaskComplete());
    }

    @Test
    public void dependentsStillRunAfterAFailureOrACancel() throws Exception
    {
        SdkPriorityTask failing = new SdkPriorityTask();
        SdkPriorityTask cancelled = new SdkPriorityTask();
        SdkPriorityTask dependent = new SdkPriorityTask();
        dependent.addTaskDependent(failing);
        dependent.addTaskDependent(cancelled);
        final RuntimeException failure = new RuntimeException("failed");
        final CountDownLatch gate = new CountDownLatch(1);

        // holds the only thread, so the cancelled task is cancelled while it is queued
        executor.execute(() -> awaitQuietly(gate));
        SdkPriorityFutureTask<Void> cancelledTask = task("cancelled", cancelled);
        executor.execute(cancelledTask);
        cancelledTask.cancel(false);
        SdkPriorityFutureTask<Void> dependentTask = task("dependent", dependent);
        executor.execute(dependentTask);
        executor.execute(new SdkPriorityFutureTask<>((Callable<Void>) () -> { throw failure; }, failing));
        gate.countDown();
        dependentTask.get(5, TimeUnit.SECONDS);

        assertEquals(List.of("dependent"), ran);
        assertSame(failure, failing.getTaskError());
        assertTrue(cancelled.isTaskComplete());
    }

    private static void awaitQuietly(CountDownLatch latch)
    {
        try
        {
            latch.await(5, TimeUnit.SECONDS);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }
}
