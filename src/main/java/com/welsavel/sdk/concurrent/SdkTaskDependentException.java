package com.welsavel.sdk.concurrent;

/**
 * Thrown when a task's dependencies cannot be set up, for example when a feature depends on a
 * feature that was not added.
 */
public class SdkTaskDependentException extends RuntimeException
{
    public SdkTaskDependentException(String message)
    {
        super(message);
    }
}
