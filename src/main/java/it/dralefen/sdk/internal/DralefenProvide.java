package it.dralefen.sdk.internal;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public module method that provides the value for DralefenInject fields of its return
 * type.
 *
 * @see it.dralefen.sdk.internal.di.DralefenInjector#inject
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DralefenProvide {
}
