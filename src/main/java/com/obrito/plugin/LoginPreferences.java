/*
 * Reads and writes saved-login and tutorial flags in shared preferences, all gated by the
 * pl_enabled config value, and builds the persistent login request.
 */
package com.obrito.plugin;

import android.text.TextUtils;

/**
 * Handles store/retrieval of plugin-specific login information.
 */
public final class LoginPreferences {








    // PL
    public static boolean isPlEnabled() {
        return PlugInConfig.getInstance().getBoolean("pl_enabled", false);
    }

    /**
     * Needs both the config flag and a saved login; isPlLoginSaved alone ignores the config.
     */
    public static boolean isPlLoginEnabled() {
        if (!isPlEnabled()) {
            return false;
        }

        return isPlLoginSaved();
    }





    public static boolean isPlLoginSaved() {
        return SharedPrefsHelper.getPrefs().getBoolean("fhsipo.sypi.login.pl", false);
    }

    /**
     * A no-op while the feature is disabled; commit writes synchronously.
     */
    public static void setPlLoginSaved(boolean save) {
        if (!isPlEnabled()) {
            return;
        }

        SharedPrefsHelper.editor().putBoolean("fhsipo.sypi.login.pl", save).commit();
    }

    /**
     * Reports false whenever the feature is off, even if true was stored earlier.
     */
    public static boolean isTutorialSeen() {
        if (!isPlEnabled()) {
            return false;
        }

        return SharedPrefsHelper.getPrefs().getBoolean("fhsipo.sypi.login.tutorial", false);
    }

    public static void setTutorialSeen(boolean seen) {
        if (!isPlEnabled()) {
            return;
        }

        SharedPrefsHelper.editor().putBoolean("fhsipo.sypi.login.tutorial", seen).commit();
    }










    /**
     * Creates a persistent login request for the given user value.
     *
     * @param tempToken value sent as the user element
     *
     * @return login request
     */
    public static SypiRequest createLoginRequest(String tempToken) {
        // A null or empty token throws IllegalArgumentException before any request is built.
        if (TextUtils.isEmpty(tempToken)) {
            throw new IllegalArgumentException();
        }
        final SypiRequest request = new SypiRequest("login_persistent");
        request.addElement("user", tempToken);
        // The request goes out without profile id or auth, carrying only the user element.
        request.removeProfileId();
        request.setAttachAuth(false);
        return request;
    }

}
