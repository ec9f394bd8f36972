package com.welsavel.sdk.config;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

/**
 * What a {@link ConfigLocationProvider} works with and reports to.
 */
public interface ConfigLocationConsumer {
    Context getContext();

    /**
     * @return the activity on screen, used to resolve provider errors; may be null
     */
    Activity getCurrentActivity();

    void onProviderEvent(@NonNull LocationProviderEvent event);
}
