package com.welsavel.sdk;

import java.util.Collection;

/**
 * A feature made of other features; the SDK indexes and initializes each member with the group.
 *
 * @param <R> The type result of the initialize
 */
public abstract class SdkFeatureGroup<R> extends SdkFeature<R> {
    public abstract Collection<SdkFeature> getSdkFeatures();
}
