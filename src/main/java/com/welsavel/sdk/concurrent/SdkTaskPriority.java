package com.welsavel.sdk.concurrent;

/**
 * Priorities of SDK tasks, from the lowest to the highest.
 */
public enum SdkTaskPriority
{
    NORMAL,
    MAJOR;

    /**
     * Orders higher priorities first; a task that carries no priority counts as {@link #NORMAL}.
     *
     * @return negative when task comes before another, positive when after, zero for equal priorities
     */
    public static int compare(SdkTask task, SdkTask another)
    {
        return Integer.compare(priorityOf(another).ordinal(), priorityOf(task).ordinal());
    }

    private static SdkTaskPriority priorityOf(SdkTask task)
    {
        SdkTaskPriority priority = null;
        if (task instanceof SdkTaskPriorityWrapper)
        {
            priority = ((SdkTaskPriorityWrapper<?>) task).getTaskPriority();
        }
        return priority != null ? priority : NORMAL;
    }
}
