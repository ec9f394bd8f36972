/*
 * Reads and removes a user id stored under one key in a private shared-preferences file. Both
 * operations are synchronized on the instance.
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

@Deprecated
class UserIdManager {

    private static final String KEY_USER_ID = "KEY_USER_ID";

    public UserIdManager() {}

    synchronized void clearUserId(Context context) {
        // apply() saves to disk in the background, but later reads see the removal at once.
        getPreferences(context).edit().remove(KEY_USER_ID).apply();
    }

    synchronized String getUserId(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Returns null when no id is stored.
        return preferences.getString(KEY_USER_ID, null);
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("it.dralefen.sdk.USER_ID", Context.MODE_PRIVATE);
    }
}
