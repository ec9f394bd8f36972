package com.welsavel.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the SDK's activity lifecycle callbacks and removes them all again. They go to the
 * Application; a context without one hands them to the {@link ActivityLifecycleDispatcher}, which
 * the SDK's base activities feed. Each callback is registered in one place only, so no event
 * arrives twice.
 */
public class ActivityLifecycleCallbackHelper {
    private final Context context;
    private final List<Application.ActivityLifecycleCallbacks> callbacks = new ArrayList<>();

    public ActivityLifecycleCallbackHelper(Context context) {
        this.context = context;
    }

    public void registerActivityCallbacks(Application.ActivityLifecycleCallbacks callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
        }
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(callback);
        } else {
            ActivityLifecycleDispatcher.get().register(callback);
        }
    }

    public void clearActivityCallbacks() {
        synchronized (callbacks) {
            for (Application.ActivityLifecycleCallbacks callback : callbacks) {
                if (context instanceof Application) {
                    ((Application) context).unregisterActivityLifecycleCallbacks(callback);
                } else {
                    ActivityLifecycleDispatcher.get().unregister(callback);
                }
            }
            callbacks.clear();
        }
    }

    /**
     * Callbacks with empty bodies; subclasses override the events they need.
     */
    public abstract static class ActivityLifecycleCallbacksAdapter implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
