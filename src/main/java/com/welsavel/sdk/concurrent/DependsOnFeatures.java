package com.welsavel.sdk.concurrent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the features (classes, or interfaces they implement) whose initialization must complete
 * before the annotated feature initializes. Read at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DependsOnFeatures
{
    Class<?>[] value();
}
