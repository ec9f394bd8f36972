package com.obrito.plugin.gcm;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

/**
 * Base GCM listener service that builds pending intents for notifications.
 */
public abstract class SypiGcmListenerService extends GcmListenerService {

    private static final String logTag = SypiGcmListenerService.class.getSimpleName();

    /**
     * @return icon resource of your application
     */
    protected abstract int getIconResource();

    /**
     * @return activity class that should open on notification click event
     */
    protected abstract Class getActivityClass();

    // Uses the current time as request code
    protected int getUniqueRequestCode() {
        // The cast keeps only the low 32 bits of the clock, so the code can be negative, and two
        // calls in the same millisecond collide.
        return (int) System.currentTimeMillis();
    }

    protected final PendingIntent getPendingIntent(int requestCode, Bundle bundle) {

        Intent intent = new Intent(this, getActivityClass());
        // If the activity is already in the task, the activities above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("SypiPnData", bundle);
        // Requests with the same code and an equal intent share one PendingIntent, because extras
        // are not compared.
        return PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);
    }
}
