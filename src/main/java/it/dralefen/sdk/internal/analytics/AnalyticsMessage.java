/*
 * Builds the JSON body sent for one batch of analytics events. The constructor stores the batch
 * under eventQueue, and populateSessionData then gathers device, app, account and user details
 * into a nested sessionData object. Each getter supplies one field from the platform, the
 * preferences, ConfigManager or FingerprintManager, and a string field is added only when its
 * getter returns a non-empty value. Call the constructor and then populateSessionData with a
 * Context before the message is posted.
 */
package it.dralefen.sdk.internal.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.VisibleForTesting;

import com.google.android.gms.iid.InstanceID;

import it.dralefen.sdk.R;
import it.dralefen.sdk.internal.FingerprintManager;
import it.dralefen.sdk.internal.DralefenUserPreferences;
import it.dralefen.sdk.internal.config.ConfigManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsMessage extends JSONObject {

    /**
     * This is the batch-size threshold. AnalyticsUploadService keeps fetching stored events while
     * a fetch returns at least this many, so a full batch signals that more may remain. Nothing in
     * this class limits the size of the list passed to the constructor.
     */
    public static final int MAX_SIZE_EVENT_QUEUE = 1000;

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public static final String KEY_EVENT_QUEUE     = "eventQueue";
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public static final String KEY_APP_LAUNCH_COUNT = "app_launch_count";
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public static final String KEY_CLIENT_APP_NAME  = "client_app_name";
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public static final String KEY_CLIENT_APP_VERSION = "client_app_version";
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public static final String KEY_DEVICE_CATEGORY = "device_category";
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public static final String KEY_INSTALLER_ID = "installer_id";
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public static final String KEY_MOBILE_DEVICE_MODEL = "mobile_device_model";
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public static final String KEY_OPERATING_SYSTEM = "operating_system";
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public static final String KEY_OPERATING_SYSTEM_VERSION = "operating_system_version";
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public static final String KEY_SCREEN_RESOLUTION = "screen_resolution";
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public static final String KEY_DRALEFEN_ID         = "dralefen_id";
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public static final String KEY_DRALEFEN_SDK_PLATFORM  = "dralefen_sdk_platform";
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public static final String KEY_DRALEFEN_SDK_VERSION = "dralefen_sdk_version";
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public static final String KEY_USER_ID          = "user_id";

    /**
     * Holds the object built by the last populateSessionData call, even when that call failed
     * partway and never attached the object to the message.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public JSONObject sessionData;

    @VisibleForTesting
    DralefenUserPreferences userPreferences;
    private final ConfigManager configManager;
    private final FingerprintManager fingerprintManager;

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public AnalyticsMessage(DralefenUserPreferences userPreferences, ConfigManager configManager, FingerprintManager fingerprintManager, List<AnalyticsEvent> eventQueue) {
        // These checks run only when Java assertions are enabled. Otherwise a null argument
        // surfaces later as a NullPointerException in a getter, which populateSessionData
        // swallows.
        assert userPreferences != null;
        assert configManager != null;
        assert fingerprintManager != null;

        this.userPreferences = userPreferences;
        this.configManager = configManager;
        this.fingerprintManager = fingerprintManager;
        try {
            // The event list is wrapped in a JSONArray under eventQueue. If put throws, the
            // message is left without that key and no error reaches the caller.
            this.put(KEY_EVENT_QUEUE, new JSONArray(eventQueue));
        } catch (JSONException err) {
            // swallow
        }
    }

    /**
     * Fills a fresh sessionData object step by step and attaches it under the sessionData key only
     * after every step succeeds. Any exception from a getter, for example NameNotFoundException
     * from getClientAppVersion, skips all later fields and leaves the message without session
     * data. The method still returns this, so it can be chained after the constructor.
     */
    @SuppressWarnings("WeakerAccess")
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public AnalyticsMessage populateSessionData(Context context) {
        try {
            sessionData = createSessionData();
            int appLaunchCount = getAppLaunchCount(context);
            // The launch count is always written, even when it is zero. The string fields below
            // are skipped when null or empty.
            sessionData.put(KEY_APP_LAUNCH_COUNT, appLaunchCount);
            String clientAppName = getClientAppName(context);
            if (!TextUtils.isEmpty(clientAppName)) {
                sessionData.put(KEY_CLIENT_APP_NAME, clientAppName);
            }
            String clientAppVersion = getClientAppVersion(context);
            if (!TextUtils.isEmpty(clientAppVersion)) {
                sessionData.put(KEY_CLIENT_APP_VERSION, clientAppVersion);
            }
            String deviceCategory = getDeviceCategory(context);
            if (!TextUtils.isEmpty(deviceCategory)) {
                sessionData.put(KEY_DEVICE_CATEGORY, deviceCategory);
            }
            String installerId = getInstallerId(context);
            if (!TextUtils.isEmpty(installerId)) {
                sessionData.put(KEY_INSTALLER_ID, installerId);
            }
            String mobileDeviceModel = getMobileDeviceModel();
            if (!TextUtils.isEmpty(mobileDeviceModel)) {
                sessionData.put(KEY_MOBILE_DEVICE_MODEL, mobileDeviceModel);
            }
            String operatingSystem = getOperatingSystem();
            if (!TextUtils.isEmpty(operatingSystem)) {
                sessionData.put(KEY_OPERATING_SYSTEM, operatingSystem);
            }
            String operatingSystemVersion = getOperatingSystemVersion();
            if (!TextUtils.isEmpty(operatingSystemVersion)) {
                sessionData.put(KEY_OPERATING_SYSTEM_VERSION, operatingSystemVersion);
            }
            String screenResolution = getScreenResolution(context);
            if (!TextUtils.isEmpty(screenResolution)) {
                sessionData.put(KEY_SCREEN_RESOLUTION, screenResolution);
            }
            String dralefenAccountId = getDralefenAccountId();
            if (!TextUtils.isEmpty(dralefenAccountId)) {
                sessionData.put(KEY_DRALEFEN_ID, dralefenAccountId);
            }
            String dralefenSdkPlatform = getDralefenSdkPlatform();
            if (!TextUtils.isEmpty(dralefenSdkPlatform)) {
                sessionData.put(KEY_DRALEFEN_SDK_PLATFORM, dralefenSdkPlatform);
            }
            String dralefenSdkVersion = getDralefenSdkVersion();
            if (!TextUtils.isEmpty(dralefenSdkVersion)) {
                sessionData.put(KEY_DRALEFEN_SDK_VERSION, dralefenSdkVersion);
            }
            String userId = getUserId();
            if (!TextUtils.isEmpty(userId)) {
                sessionData.put(KEY_USER_ID, userId);
            }
            // Because this comes last, a message carries either the complete set of non-empty
            // fields or no session data at all.
            this.put("sessionData", sessionData);
        } catch (Exception ignored) {
        }

        return this;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public int getAppLaunchCount(Context context) throws JSONException {
        return userPreferences.getAppLaunchCount();
    }

    /**
     * Resolves the label the PackageManager reports for this app's own package. Every failure is
     * caught and yields null, which leaves client_app_name out. That includes a missing package,
     * and a label that is a CharSequence but not a String and so fails the cast.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public String getClientAppName(Context context) throws JSONException {
        String clientAppName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
                if (applicationInfo != null) {
                    CharSequence applicationLabelSequence = packageManager.getApplicationLabel(applicationInfo);
                    if (applicationLabelSequence != null) {
                        clientAppName = (String) applicationLabelSequence;
                    }
                }
            }
        } catch (Exception ignored) {

        }

        return clientAppName;
    }

    /**
     * Returns the versionName of the calling app's package, or null when it is unset. Unlike
     * getClientAppName, this method throws NameNotFoundException to the caller, and
     * populateSessionData treats it like any other failure.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public String getClientAppVersion(Context context) throws JSONException, PackageManager.NameNotFoundException {
        String clientAppVersion = null;
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                clientAppVersion = packageInfo.versionName;
            }
        }

        return clientAppVersion;
    }

    /**
     * Chooses between the two labels from a boolean resource, so the answer follows the resource
     * configuration the system resolves for the device rather than any runtime measurement.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public String getDeviceCategory(Context context) throws JSONException {
        return context.getResources().getBoolean(R.bool.dralefen_is_tablet) ? "tablet" : "mobile";
    }

    /**
     * Returns the identifier that the Google Play services InstanceID API keeps for this app
     * instance.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public String getInstallerId(Context context) throws JSONException {
        InstanceID instanceId = InstanceID.getInstance(context);
        return instanceId.getId();
    }

    /**
     * Joins Build.MANUFACTURER and Build.DEVICE with a space, so values X and Y give "X Y".
     * Because of the space the result is never empty, and the field is always sent.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public String getMobileDeviceModel() throws JSONException {
        return "" + android.os.Build.MANUFACTURER + " " + android.os.Build.DEVICE;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public String getOperatingSystem() throws JSONException {
        return "Android";
    }

    /**
     * Sends the numeric API level rather than the release name, so a device at level 30 reports
     * "30".
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public String getOperatingSystemVersion() throws JSONException {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * Reads the full size of the default display with getRealSize, which includes areas under the
     * system bars. It formats the size as width x height, so 1080 by 2340 gives "1080x2340".
     * Without a WindowManager the result is null and the field is omitted.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public String getScreenResolution(Context context) throws JSONException {
        String screenResolution = null;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Point screenSize = new Point();
            windowManager.getDefaultDisplay().getRealSize(screenSize);
            screenResolution = "" + screenSize.x + "x" + screenSize.y;
        }
        return screenResolution;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public String getDralefenAccountId() throws JSONException {
        return configManager.getAccountId();
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public String getDralefenSdkPlatform() throws JSONException {
        return "Dralefen Android SDK";
    }

    /**
     * This SDK version string is fixed and sent with every message. It is not read from build
     * metadata.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public String getDralefenSdkVersion() throws JSONException {
        return "5.7.0";
    }

    /**
     * The user_id field is filled with whatever FingerprintManager.getFingerprint returns.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public String getUserId() throws JSONException {
        return fingerprintManager.getFingerprint();
    }

    /**
     * This factory is kept separate so a test can hand populateSessionData an object it controls.
     */
    @VisibleForTesting
    JSONObject createSessionData() {
        return new JSONObject();
    }
}
