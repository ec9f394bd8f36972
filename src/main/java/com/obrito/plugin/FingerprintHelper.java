package com.obrito.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.widget.TintableCompoundButton;

/**
 * Static helpers for fingerprint login: device capability checks, the stored fingerprint user ID,
 * and the enabled and prompt-seen flags in shared preferences.
 */
public class FingerprintHelper {

    public static void setupCheckBox(AppCompatCheckBox checkBox, PlugInConfig config) {
        ColorStyles.applyButtonTint((TintableCompoundButton) checkBox);
        ColorStyles.applyFontColor(checkBox, "login_fingerprint_checkbox_color");
        checkBox.setText(config.getStringRes("login_fingerprint_label_text", R.string.sypi_use_fingerprint));
    }

    public static SypiRequest getFingerprintLogin(){

        String storedId = getFingerprintUserId();
        String storedPass = ScriptManager.getInstance().getStoredKey();
        // Returns null unless both a stored user ID and a stored key exist, so callers must handle
        // null.
        if(TextUtils.isEmpty(storedId) || TextUtils.isEmpty(storedPass))
            return null;

        return LoginManager.createLoginRequest(storedPass, storedId);
    }

    /**
     * Check if fingerprint authentication is available. Returns false on pre-marshmallow devices.
     * Note: Hardware detected and Enrolled fingerprint check are not keyguard/screen lock checked
     * @param context
     * @return true if some finger print hardware is detected.
     */
    public static boolean isFingerprintAvailable(Context context){

        // A null context throws instead of returning false.
        if(context == null)
            throw new IllegalArgumentException();

        // Fingerprint support is reported as absent below Android 6.0 (M).
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return false;

        FingerprintManagerCompat manager = FingerprintManagerCompat.from(context.getApplicationContext());

        return manager.isHardwareDetected();
    }

    public static boolean isFingerprintEnrolled(Context context) {
        if(context == null)
            throw new IllegalArgumentException();

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return false;

        FingerprintManagerCompat manager = FingerprintManagerCompat.from(context.getApplicationContext());

        // Enrolled also requires the hardware to be detected.
        return manager.isHardwareDetected() &&
               manager.hasEnrolledFingerprints();
    }

    /**
     * Check if fingerprint authentication is available.
     * @param context
     * @return true if some finger print hardware is detected and user has enabled the feature.
     */
    public static boolean isFingerprintEnabled(Context context) {

        // Needs hardware, a stored user ID and the enabled flag. Enrolled fingerprints are not
        // checked here.
        if(!isFingerprintAvailable(context))
            return false;

        return !TextUtils.isEmpty(getFingerprintUserId()) &&
               SharedPrefsHelper.getPrefs().getBoolean("sypi.fp.mdiusc", false);
    }

    /**
     * Check if fingerprint authentication is enabled for the current user.
     * @return true if finger print authentication feature is enabled by the current user.
     */
    public static boolean isFingerprintEnabledForUser(){
        // Same test as isFingerprintEnabled, without the hardware check.
        return !TextUtils.isEmpty(getFingerprintUserId()) &&
               SharedPrefsHelper.getPrefs().getBoolean("sypi.fp.mdiusc", false);
    }

    public static void setFingerprintEnabled(boolean value) {
        // Writes only the flag. The stored user ID stays until it is saved empty or
        // clearFingerprintUserIdIfDisabled runs.
        SharedPrefsHelper.editor().putBoolean("sypi.fp.mdiusc", value).apply();
    }

    public static void saveFingerprintUserId(String id) {
        SharedPreferences.Editor editor = SharedPrefsHelper.editor();
        // A null or empty ID removes the entry, so getFingerprintUserId returns null afterwards.
        if(TextUtils.isEmpty(id)) {
            editor.remove("sypi.fp.yyjxmy").apply();
        } else {
            // Newlines are stored as '@' and restored by getFingerprintUserId. This is the same
            // mapping EncryptedIdManager uses for "Id".
            editor.putString("sypi.fp.yyjxmy", id.replace('\n', '@')).apply();
        }
    }

    public static String getFingerprintUserId() {
        String userId = SharedPrefsHelper.loadString("sypi.fp.yyjxmy", null);
        // A missing or empty entry comes back as null, never "".
        if(TextUtils.isEmpty(userId)) {
            return null;
        }
        else return userId.replace('@', '\n');
    }

    public static void clearFingerprintUserIdIfDisabled() {
        // A missing flag counts as disabled, so the ID is removed in that case too.
        if(!SharedPrefsHelper.getPrefs().getBoolean("sypi.fp.mdiusc", false)) {
            SharedPrefsHelper.editor().remove("sypi.fp.yyjxmy").apply();
        }
    }

    /** Stores whether the prompt to enable fingerprint authentication was seen */
    public static void setFingerprintPromptSeen(boolean value){
        SharedPrefsHelper.editor().putBoolean("sypi.fp.kkhhif", value).apply();
    }

    /** Returns whether the prompt to enable fingerprint authentication was seen */
    public static boolean isFingerprintPromptSeen(){
        return SharedPrefsHelper.getPrefs().getBoolean("sypi.fp.kkhhif", false);
    }

    public static void showNoFingerprintMessage(){
        ErrorDialogs.showDialog("Go to 'Settings -> Security -> Fingerprint' and register at least one fingerprint", "No Fingerprint Registered");
    }

    /**
     * Adds the fingerprint icon to the end of the specified edittext.
     * @param editText EditText to add the icon to
     * @param listener a listener to manage onClick actions
     */
    @SuppressLint({"NewApi", "ClickableViewAccessibility"})
    public static void enableFingerprintIcon(Context context, EditText editText, View.OnTouchListener listener) {

        if(context == null || editText == null || listener == null)
            return;

        // Relative compound drawables need API 17 (JELLY_BEAN_MR1). Below that nothing is changed,
        // hence the NewApi suppression.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            return;

        // The icon is added only when hardware, a stored user ID and the enabled flag are all
        // present.
        if(!isFingerprintEnabled(context))
            return;

        Drawable d = ContextCompat.getDrawable(context, R.drawable.sypi_fingerprintid);
        if(d == null)
            return;

        DrawableCompat.setTint(d, ColorStyles.getButtonColor("login_biometrics_button_color"));

        // Replaces all four compound drawables, not just the end one. The given listener replaces
        // any existing touch listener and decides what a touch does.
        editText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, d, null);
        editText.setOnTouchListener(listener);
    }

    /**
     * Removes the fingerprint icon from the end of the specified edittext.
     * @param editText EditText to remove the icon from
     */
    @SuppressLint({"NewApi", "ClickableViewAccessibility"})
    public static void disableFingerprintIcon(Context context, EditText editText) {

        if(context == null || editText == null)
            return;

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            return;

        // Remove icon from edit text
        editText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        editText.setOnTouchListener(null);
    }
}
