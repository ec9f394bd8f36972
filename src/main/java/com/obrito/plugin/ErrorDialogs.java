/*
 * Helpers that turn config strings or a server JSON response into message dialogs built by
 * MessageDialogFragment. Most shown helpers go through PlugInScreen.showDialog, and custom dialogs
 * use the current screen's showDialogInternal; every dialog uses the tag "SypiDialog". Error text
 * comes from a JSON key, then a config key, then a string resource.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonObject;
import com.welsavel.sdk.utility.JsonTool;

import java.lang.ref.WeakReference;

/**
 * Static helpers that show common error dialogs.
 */
public final class ErrorDialogs {

    static WeakReference<FragmentManager> fragmentManager = new WeakReference<>(null);

    public static void showError(JsonObject json) {
        final String error = getErrorMessage(json, "An unexpected error occurred");
        showDialog(error);
    }

    /**
     * Tries "errors" first, then "user_message", then the default; for example, an empty "errors"
     * and a "user_message" of "Card locked" give "Card locked", and JSON with neither key gives
     * defaultError.
     */
    public static String getErrorMessage(JsonObject json, String defaultError) {
        String error = JsonTool.getFirstFromStringOrArray(json, "errors", null);
        if (TextUtils.isEmpty(error))
            error = JsonTool.getFirstFromStringOrArray(json, "user_message", null);

        if (TextUtils.isEmpty(error))
            error = defaultError;

        return error;
    }

    public static void showDialog(CharSequence title, CharSequence message, CharSequence buttonLabel) {
        final MessageDialogFragment dialog = MessageDialogFragment
                .newConfirmDialog(title, message, buttonLabel);
        // The three showDialog overloads differ only in the factory used: confirm with a button
        // label, titled message, or plain message.
        PlugInScreen.showDialog(dialog, "SypiDialog");
    }

    public static void showDialog(CharSequence title, CharSequence message) {
        final MessageDialogFragment dialog = MessageDialogFragment.newTitledMessageDialog(title, message);
        PlugInScreen.showDialog(dialog, "SypiDialog");
    }

    public static void showDialog(CharSequence message) {
        final MessageDialogFragment dialog = MessageDialogFragment.newSimpleMessageDialog(message);
        PlugInScreen.showDialog(dialog, "SypiDialog");
    }

    /**
     * Shows nothing once rewards have loaded, so a late error report does not interrupt a screen
     * that already has data.
     */
    public static void showRewardsError() {
        final ScriptManager core = ScriptManager.getInstance();
        if (core.getRewardsRepository().isLoaded())
            return;

        final PlugInConfig config = PlugInConfig.getInstance();
        showDialog(config.getStringRes("rewards_get_error_message", R.string.sypi_error));
    }

    public static void showNotificationSettingsError() {
        final PlugInConfig config = PlugInConfig.getInstance();
        showDialog(config.getStringRes("more_notificationsettings_set_error_message", R.string.sypi_error));
    }

    public static void showNotificationRetryError() {
        final PlugInConfig config = PlugInConfig.getInstance();
        showDialog(config.getStringRes("more_notificationsettings_retry_error_message",
                R.string.sypi_error));
    }

    public static void showLoginError() {
        final PlugInConfig config = PlugInConfig.getInstance();
        showDialog(config.getStringRes("login_error_popup_text", R.string.sypi_error));
    }

    /**
     * Server JSON text takes priority, and the configured login message is only the fallback when
     * the JSON has none.
     */
    public static void showLoginErrorFromJson(JsonObject json) {
        final PlugInConfig config = PlugInConfig.getInstance();
        showJsonError(json, config.getStringRes("login_error_popup_text", R.string.sypi_error));
    }

    public static void showJsonError(JsonObject json, String defaultError) {
        final String error = getErrorMessage(json, defaultError);
        showDialog(error);
    }

    public static void showCustomDialog(DialogEventBus.DialogFactory factory) {
        displayCustomDialog(factory);
    }

    /**
     * Wraps the caller's factory in a MessageDialogFragment and shows it on the screen returned by
     * PlugInScreen.getCurrent, not through the static showDialog.
     */
    public static void displayCustomDialog(DialogEventBus.DialogFactory factory) {
        final MessageDialogFragment dialog = MessageDialogFragment.newInstance(factory);
        PlugInScreen.getCurrent().showDialogInternal(dialog, "SypiDialog");
    }

}
