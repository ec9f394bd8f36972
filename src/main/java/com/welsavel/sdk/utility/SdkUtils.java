package com.welsavel.sdk.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.welsavel.sdk.WelsavelSdk;

import java.io.Closeable;
import java.util.Collection;

/**
 * Small helpers shared by the SDK.
 */
public final class SdkUtils {
    private static final String TAG = SdkUtils.class.getSimpleName();

    private SdkUtils() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Joins the items' string forms, e.g. ("\n", [a, b]) gives "a\nb"; a null collection gives "".
     */
    public static String join(String delimiter, Collection<?> items) {
        return items == null ? "" : TextUtils.join(delimiter, items);
    }

    /**
     * Closes the given object, if any; a failure is logged with the message, not thrown.
     */
    public static void closeQuietlyOrLogException(Closeable closeable, String message) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            WelsavelSdk.getLogger().w(TAG, message, e);
        }
    }

    /**
     * Stores a double without loss as the long holding its bits; read it back with
     * Double.longBitsToDouble(prefs.getLong(key, ...)).
     */
    public static SharedPreferences.Editor putDouble(SharedPreferences.Editor editor, String key, double value) {
        return editor.putLong(key, Double.doubleToRawLongBits(value));
    }

    /**
     * Opens the system settings screen of this app, where the user can grant permissions.
     */
    public static void openSettingsScreen(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * @return the app's version name, or "" when it cannot be read
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * @return the app's version code, or 0 when it cannot be read
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            WelsavelSdk.getLogger().w(TAG, "Could not read the app's package info.", e);
            return null;
        }
    }

    /**
     * @return true when no activity of this app is visible to the user
     */
    public static boolean appIsBackgrounded() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                && info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }
}
