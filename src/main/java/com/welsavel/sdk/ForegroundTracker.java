package com.welsavel.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

	private final WelsavelSdk sdk;
	/**
	 * Counts started but not yet stopped activities; the app is in the foreground while this is
	 * above zero.
	 */
	private int activityCount = 0;
	private boolean foreground = false;

	ForegroundTracker(WelsavelSdk sdk) {
		this.sdk = sdk;
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// Only the transition from zero marks the app foreground and tracks device metrics.
		if (this.activityCount == 0) {
			setForeground(true);
		}
		++this.activityCount;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		markForegroundIfIdle();
		sdk.getGpConfigService().onActivityResumed(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		markForegroundIfIdle();
		sdk.getGpConfigService().onActivityPaused(activity);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		--this.activityCount;
		// Reaching zero means the last started activity stopped, so the app moves to the
		// background.
		if (this.activityCount == 0) {
			setForeground(false);
		}
	}


	// Usually the activity started callback triggers this; this covers the case
	// where an activity is resumed or paused while no started activity was counted.
	private void markForegroundIfIdle() {
		if (this.activityCount == 0) {
			// Counting the uncounted activity as one lets its later stop return the count to zero.
			this.activityCount = 1;
			setForeground(true);
		}
	}

	// Used to set the app's currently foreground state.
	// If the app is now in the foreground, we submit a device metrics event.
	private void setForeground(boolean foreground) {
		// Only the flag write is synchronized; the metrics call runs outside the lock.
		synchronized (this) {
			this.foreground = foreground;
		}
		if (foreground) {
			sdk.getDeviceMetricsTracker().trackDeviceMetrics();
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}
}
