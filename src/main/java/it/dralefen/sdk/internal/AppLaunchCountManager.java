/*
 * Persists an app launch counter in a private SharedPreferences file, starting from 0 when nothing
 * is stored yet.
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

class AppLaunchCountManager {

    private SharedPreferences getPreferences(Context context)
    {
        return context.getSharedPreferences("it.dralefen.sdk.APP_LAUNCH_COUNT", 0);
    }

    synchronized int getLaunchCount(Context context)
    {
        return getPreferences(context).getInt("KEY_APP_LAUNCH_COUNT", 0);
    }


    /**
     * Synchronized so that two increments through the same instance cannot both read the same old
     * count; apply updates memory at once and writes to disk asynchronously.
     */
    synchronized void incrementLaunchCount(Context context) {
        int count = getLaunchCount(context);
        count++;
        getPreferences(context).edit().putInt("KEY_APP_LAUNCH_COUNT", count).apply();
    }

}
