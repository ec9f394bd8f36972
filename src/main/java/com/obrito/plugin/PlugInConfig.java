/*
 * Keeps the plug-in's configuration as a JSON object behind a synchronized static instance and
 * offers typed lookups with fallbacks. fetchConfig requests a new config, validates it, saves it
 * to shared preferences and announces the update. loadFromDisk restores the last saved copy, and
 * clearConfig drops both the instance and the saved copy. The getters read keys through JsonTool
 * and return the caller's default when a value is missing or cannot be parsed.
 */
package com.obrito.plugin;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welsavel.sdk.network.SdkNetworkException;
import com.welsavel.sdk.utility.JsonTool;

public final class PlugInConfig {

    /**
     * Built when the class loads. It stays null if ScriptManager is not configured at that moment.
     */
    private static PlugInConfig instance = defaultConfig();

    /**
     * Public and mutable; getOffersMaxDistance returns it when no integer can be read from the
     * config.
     */
    public static int defaultMaxDistance = 99999;

    private JsonObject config;

    /**
     * Returns null after clearConfig, while fetchConfig is running or after it failed, and when
     * nothing ever set an instance, so callers should check isLoaded first.
     */
    @Deprecated
    public static synchronized PlugInConfig getInstance() {
        return instance;
    }

    private static synchronized void setInstance(PlugInConfig newInstance) {
        instance = newInstance;
    }

    public static synchronized void clearConfig() {
        instance = null;
        SharedPrefsHelper.editor().remove("SynchronyPlugIn.ConfigPrefKey").apply();
    }

    public static void fetchConfig() throws Exception {
        // Clearing first means that during the request, and after any failure, isLoaded reports
        // false until a valid response is stored.
        setInstance(null);

        SypiRequest request = new SypiRequest("fetch_config");
        JsonObject response = request.fetchResponse();

        // Check for valid config
        if (response.size() <= 0
                || response.has("apiError")
                || (!response.has("button_color") && !response.has("button_color_sec"))) {
            // Rejects an empty response, one with apiError, or one lacking both button colour
            // keys; in that case nothing is saved and the instance stays null.
            throw new SdkNetworkException("Invalid Sypi Config");
        }

        // Saved under the same key that loadFromDisk reads and clearConfig removes, so the next
        // launch can restore this exact JSON.
        SharedPrefsHelper.saveString("SynchronyPlugIn.ConfigPrefKey", response.toString());

        setInstance(new PlugInConfig(response));

        ScriptManager.getInstance().trackEvent("ConfigUpdated");
    }

    public static synchronized boolean isLoaded() {
        return (instance != null);
    }

    public static void loadFromDisk() {
        SharedPreferences prefs = SharedPrefsHelper.getPrefs();
        String rawValue = prefs.getString("SynchronyPlugIn.ConfigPrefKey", "");

        // No Config found on disk
        if (TextUtils.isEmpty(rawValue)) {
            Logger2.logError("sypi", "No Config on disk");
            return;
        }

        // Re-hydrate existing Config
        Gson gson = new Gson();
        // A null parse result leaves the current instance untouched; malformed text throws from
        // fromJson instead of reaching this check.
        JsonObject config = gson.fromJson(rawValue, JsonObject.class);
        if (config == null) {
            Logger2.logError("sypi", "Invalid Config on disk");
            return;
        }

        setInstance(new PlugInConfig(config));
    }

    private static PlugInConfig defaultConfig() {
        // Returns null when ScriptManager is not yet configured; otherwise it returns a fixed
        // palette plus a backend type.
        if (!ScriptManager.isConfigured()) {
            return null;
        }

        JsonObject config = new JsonObject();
        config.addProperty("backend_type", "retail_card_gen5");
        config.addProperty("font_color", "#000000");
        config.addProperty("link_color", "#EE2626");
        config.addProperty("background_color", "#FFFFFF");
        config.addProperty("background_color_subnav", "#808080");
        config.addProperty("button_color", "#5D7F50");
        config.addProperty("button_font_color", "#FFFFFF");
        config.addProperty("button_color_sec", "#5D7F50");
        config.addProperty("button_font_color_sec", "#FFFFFF");
        config.addProperty("button_disabled_color", "#DADADA");
        config.addProperty("button_disabled_font_color", "#FFFFFF");

        return new PlugInConfig(config);
    }

    private PlugInConfig(JsonObject config) {
        this.config = config;
    }

    @NonNull
    public String getString(@NonNull String key) {
        return getString(key, "");
    }

    @NonNull
    public String getString(@NonNull String key, @NonNull String defaultValue) {
        return JsonTool.getString(config, key, defaultValue);
    }

    @NonNull
    public String getStringRes(@NonNull String key, int defaultId) {
        // The resource string is looked up on every call, even when the key is present.
        return getString(key, ScriptManager.getInstance().getAppContext().getString(defaultId));
    }

    public Integer getColor(String key) {
        return getColor(key, (Integer)null);
    }

    public Integer getColor(String key, Integer defaultColor) {
        try {
            // The value is trimmed first; an empty value, or one that Color.parseColor rejects
            // with an exception, returns defaultColor, which may be null.
            String rawValue = JsonTool.getStringOrEmpty(config, key).trim();
            if (!TextUtils.isEmpty(rawValue)) {
                return Color.parseColor(rawValue);
            }
        } catch (Exception qq) {
            // Invalid color format - fall into default return value
        }
        return defaultColor;
    }

    public Integer getColorOr(String primaryColorKey, String secondaryColorKey, int defaultColor) {
        // Example: a primary value of "#GGG" fails to parse, so the secondary key is tried, and
        // defaultColor is returned if that one is also absent or invalid.
        String rawValue = JsonTool.getStringOrEmpty(config, primaryColorKey).trim();
        try {
            if (!TextUtils.isEmpty(rawValue)) {
                return Color.parseColor(rawValue);
            }
        } catch (Exception ee) {
            // Invalid color format - fall into secondary return value
        }
        return getColor(secondaryColorKey, defaultColor);
    }

    public boolean getBoolean(@NonNull String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(@NonNull String key, boolean defaultValue) {
        return JsonTool.getBoolean(config, key, defaultValue);
    }

    public boolean isDigitalCardEnabled() {
        return getBoolean("digital_card_enabled", false);
    }

    public boolean isRewardsEnabled() {
        return getBoolean("rewards_enabled", false);
    }

    public Integer getRewardsExpirationThreshold() {
        String rawValue = getString("rewards_expiration_alerting_threshold", null);
        return ViewUtils.parseInteger(rawValue);
    }

    /**
     * These API switches default to true, while the surrounding feature flags default to false.
     */
    public boolean isApiOffersEnabled() {
        return getBoolean("enable_api_offers", true);
    }

    public boolean isApiAccountEnabled() {
        return getBoolean("enable_api_account", true);
    }

    public boolean isApiSnapshotEnabled() {
        return getBoolean("enable_api_snapshot", true);
    }

    public boolean areNotificationsEnabled() {
        return getBoolean("notifications_enabled", true);
    }

    public int getOffersMaxDistance() {
        String rawValue = getString("offers_maxdistance", null);
        Integer value = ViewUtils.parseInteger(rawValue);
        // A null result from parseInteger, as for a missing key, falls back to defaultMaxDistance.
        if (value == null) {
            return defaultMaxDistance;
        }
        return value;
    }

    public String getRootedDeviceMessage() {
        return getString("rooted_jailbroken_device_failure_message", "Can not use on a rooted device");
    }

    public int getBackgroundColor() {
        // Color.WHITE as the default makes getColor's Integer non-null here, so unboxing it to int
        // cannot fail.
        return getColor("background_color", Color.WHITE);
    }

    /**
     * With the top banner on, the account page shows a banner in place of the card art.
     */
    public boolean isTopBannerEnabled() {
        return getBoolean("account_page_top_banner_enabled", false);
    }

    public boolean isApplyEnabled() {
        return getBoolean("apply_enabled", false);
    }

    public boolean isSnapshotEnabled() {
        return getBoolean("snapshot_enabled", false);
    }

    public boolean isPasswordResetEnabled() {
        // The one-argument getBoolean defaults to false.
        return getBoolean("password_reset_enabled");
    }

    /**
     * Example: " 42 " trims to 42; whitespace-only text hits the second empty check, and "4.2"
     * throws NumberFormatException, which is caught so defaultValue is returned.
     */
    public int getInt(String key, int defaultValue) {
        try {
            String rawValue = JsonTool.getStringOrEmpty(config, key);
            if (TextUtils.isEmpty(rawValue)) {
                return defaultValue;
            }
            rawValue = rawValue.trim();
            if (TextUtils.isEmpty(rawValue)) {
                return defaultValue;
            }
            return Integer.parseInt(rawValue);
        } catch (Exception ee) {
            // Invalid integer value - return default
            return defaultValue;
        }
    }
}
