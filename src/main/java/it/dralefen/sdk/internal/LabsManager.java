/*
 * Holds the SharedPreferences passed in at construction and returns that same instance from
 * getPrefs; the three public constants are string key names.
 */
package it.dralefen.sdk.internal;

import android.content.SharedPreferences;

public class LabsManager {

    public static final String TAP_AND_HOLD_ENABLED = "DralefenLabsTapAndHoldEnabled";
    public static final String USER_FEEDBACK_ENABLED = "DralefenLabsUserFeedbackEnabled";
    public static final String BATCH_CAPTURE_MODE_ENABLED = "DralefenLabsBatchCaptureModeEnabled";

    final SharedPreferences preferences;

    public LabsManager(SharedPreferences preferences) {
        // Java assertions are normally disabled at runtime, so this check may not run.
        assert preferences != null;
        this.preferences = preferences;
    }

    public SharedPreferences getPrefs() {
        return this.preferences;
    }
}
