/*
 * Keeps the SDK's JSON app configuration. It builds a default config from bundled raw resources,
 * feature defaults and an optional host-app resource, saves it to a private file, and merges in a
 * newer config fetched over HTTPS. fetchConfigTask is the main path: load or build the config,
 * notify listeners once, then fetch, compare the lastUpdated stamp, merge, save and notify again.
 * notifyConfigurables copies the config, applies derived values under configLock, then calls each
 * registered Configurable on the UI thread. A separate strand tracks a visit ID in
 * SharedPreferences and rotates it when the time since the last recorded activity exceeds the
 * visit timeout.
 */
package com.welsavel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonWriter;
import com.welsavel.sdk.network.GpRequest;
import com.welsavel.sdk.utility.GsonParserUtils;
import com.welsavel.sdk.utility.SdkUtils;
import com.welsavel.sdk.utility.UiThreadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class GpConfigService {
    static final String logTag = GpConfigService.class.getSimpleName();

    /**
     * Resolves through the default SDK instance on each call, so it returns whichever service that
     * instance owns.
     */
    public static GpConfigService getInstance() {
        return WelsavelSdk.getDefaultInstance().getGpConfigService();
    }

    private final WelsavelSdk sdk;
    private final SharedPreferences preferences;

    /**
     * Listeners are held weakly so registering does not keep them alive; cleared references are
     * pruned in registerConfigurable and skipped in notifyConfigurables, and the list itself is
     * the lock both use.
     */
    private final ArrayList<WeakReference<Configurable>> configurables = new ArrayList<>();
    private final Object configLock = new Object();       // guards the config fields below
    private final Object visitLock = new Object();

    /**
     * Seconds between network fetches. It is one day until a config supplies
     * GDKConfig.refreshInterval, and shouldFetch adds it to the last fetch time.
     */
    private final AtomicLong refreshInterval = new AtomicLong(TimeUnit.DAYS.toSeconds(1));
    /**
     * Visit timeout in seconds; zero means no timeout is known yet, and checkVisitExpired does
     * nothing while it is below one.
     */
    private final AtomicLong visitInterval = new AtomicLong(0);
    private final AtomicBoolean willFetchAppConfig = new AtomicBoolean(true);
    /**
     * Set by compareAndSet at the start of fetchConfigTask and cleared in its finally block, so
     * overlapping runs from fetchNow and onResumeTask return at once instead of fetching twice.
     */
    private final AtomicBoolean fetchInProgress = new AtomicBoolean(false);

    /**
     * Text placed before the colon in every generated visit ID.
     */
    private final String visitIdPrefix;

    /**
     * Makes sure the locally loaded config is pushed to listeners once per instance before any
     * network result.
     */
    private boolean initialConfigApplied = false;
    /**
     * True once feature listeners have been registered, either while building defaults or by
     * registerDefaultFeatures.
     */
    private boolean defaultsLoaded = false;

    // currentConfig through hostNameOverrides are guarded by configLock, visitId by visitLock
    private JsonObject currentConfig = null;
    private Set<String> deviceIdRequestHosts = new TreeSet<>();
    private Map<String, String> hostNameOverrides = null;
    private String visitId = null;


    /**
     * Creates an instance without an sdk object or preference file; such an instance has no side effects.
     */
    private GpConfigService() {
        this.preferences = null;
        this.visitIdPrefix = null;
        this.sdk = null;
    }

    GpConfigService(@NonNull WelsavelSdk sdk, String visitIdPrefix) {
        this.sdk = sdk;
        // The preference file name includes the environment's string form, so each environment
        // keeps its own fetch times, visit state and app-specific resource ID.
        String prefName = String.format("gpsAppConfigPrefs_%s", sdk.getEnvironment().toString());
        Context context = sdk.getApplicationContext();
        this.preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        this.visitIdPrefix = visitIdPrefix;

        // Visit state is restored first so a visit ID exists as soon as the service is built; the
        // SDK object is then registered as the first Configurable.
        loadVisitState();
        registerConfigurable(sdk);
    }


    @SuppressWarnings("WeakerAccess")
    public void setWillFetchAppConfig(boolean willFetchAppConfig) {
        // Only shouldFetch reads this flag; the initial load and the first listener notification
        // in fetchConfigTask still happen when it is false.
        this.willFetchAppConfig.set(willFetchAppConfig);
    }

    /**
     * Returns the configured host name substitution for the given host, if any.
     */
    public String getHostNameOverrideForRequest(String host) {
        // The no-argument instance has no preferences and never holds config, so it always answers
        // null here.
        if (preferences == null) {
            return null;
        }

        if (TextUtils.isEmpty(host)) {
            return null;
        }

        // Lookup is exact and case-sensitive on the map built by readHostNameOverrides;
        // applyConfiguration swaps the whole map, so reading under the lock sees one complete set.
        synchronized (configLock) {
            return hostNameOverrides == null
                    ? null
                    : hostNameOverrides.get(host);
        }
    }

    /**
     * Checks if a request to the given host should contain the deviceId header.
     */
    public boolean willAddDeviceIdForRequest(String host) {
        if (preferences == null) {
            return false;
        }

        if (TextUtils.isEmpty(host)) {
            return false;
        }

        synchronized (configLock) {
            // Hosts come from the GDKConfig willAddDeviceId array, and matching is exact string
            // equality.
            return deviceIdRequestHosts == null ? false : deviceIdRequestHosts.contains(host);
        }
    }


    /**
     * Returns a deep copy of the current configuration.
     */
    @SuppressWarnings("WeakerAccess")
    @Nullable
    public JsonObject getCurrentConfiguration() {
        if (preferences == null) {
            return null;
        }

        synchronized (configLock) {
            // Returns an empty object, not null, before any config has been applied. Nested
            // objects are copied, but arrays and primitives are the same element instances.
            return deepCopy(currentConfig);
        }
    }

    /**
     * Returns all data from the remote (and/or default) configuration with keys matching
     * the given prefix in a Map indexed by key.
     */
    @NonNull
    public Map<String, JsonObject> getConfigDataByPrefix(String keyPrefix) {
        Map<String, JsonObject> data = new HashMap<>();

        // A null or empty prefix yields an empty map.
        if (TextUtils.isEmpty(keyPrefix)) {
            return data;
        }

        JsonObject config = getCurrentConfiguration();
        // Both the prefix and the keys are lowercased, so matching ignores case: prefix "Feat"
        // matches both "featureA" and "FEATURE_B", and the result keeps each key's original
        // spelling.
        keyPrefix = keyPrefix.toLowerCase();

        for (String key : config.keySet()) {
            String testKey = key.toLowerCase();
            if (testKey.startsWith(keyPrefix)) {
                JsonElement element = config.get(key);
                // Only object values are returned; matching keys whose values are primitives or
                // arrays are skipped.
                if (element.isJsonObject()) {
                    data.put(key, element.getAsJsonObject());
                }
            }
        }

        return data;
    }

    @Deprecated
    @SuppressWarnings("unused")
    public Map<String, Object> getConfigMap() {
        JsonObject config = getCurrentConfiguration();
        if (config == null) {
            return null;
        }

        // Converts the copied config into nested Java maps and values using Gson's default
        // mapping.
        Gson gson = new Gson();
        return gson.fromJson(config, GsonParserUtils.STRING_OBJECT_HASHMAP_TYPE);
    }


    /**
     * Registers a listener notified after sdk init and when a new config file is downloaded
     */
    @SuppressWarnings("WeakerAccess")
    public void registerConfigurable(@NonNull Configurable configurable) {
        if (preferences == null) {
            return;
        }

        if (configurable == null) {
            return;
        }

        // Walks the list once to drop cleared references and to stop if this listener is already
        // present, so registering the same object twice leaves one entry.
        synchronized (configurables) {
            Iterator<WeakReference<Configurable>> iterator = configurables.iterator();
            Configurable currentConfig;
            while (iterator.hasNext()) {
                currentConfig = iterator.next().get();
                if (currentConfig == null) {
                    iterator.remove();
                }
                if (currentConfig == configurable) {
                    // already in the list.
                    return;
                }
            }
            configurables.add(new WeakReference<>(configurable));
        }
    }

    /**
     * Sets an app specific JSON resource that is merged into the default configuration.
     *
     * @param appSpecificResId The ResID of the JSON file to be loaded.
     */
    @SuppressWarnings("WeakerAccess")
    public void setAppSpecificDefaultFile(@RawRes int appSpecificResId) {
        if (preferences == null) {
            return;
        }

        // loadConfiguration reads this ID only when it has to build a new config because no usable
        // saved file exists, so setting it after a config has been saved has no effect until that
        // file is gone.
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt("gpsResIdAppSpecificConfig", appSpecificResId);
        editor.commit();
    }

    void fetchNow() {
        if (preferences == null) {
            return;
        }

        // Runs on the calling thread, including the blocking network request.
        fetchConfigTask.run();
    }

    private final Runnable fetchConfigTask = new Runnable() {
        @Override
        public void run() {
            if (GpConfigService.this.preferences == null) {
                return;
            }

            if (!fetchInProgress.compareAndSet(false, true)) {
                return;
            }

            try {
                Context context = sdk.getApplicationContext();
                // Reads the saved file, or builds and saves the defaults, on every run; fetched
                // data is merged into this object, so the saved file holds the defaults plus every
                // accepted download.
                JsonObject config = loadConfiguration(context);

                // The flag is set only after notifying, so the first run delivers the local config
                // even when no fetch follows.
                if (!initialConfigApplied) {
                    notifyConfigurables(config);
                    initialConfigApplied = true;
                }

                Date date = new Date();
                // Example: with a refreshInterval of 86400 s and a last fetch at time T, any run
                // before T + 86400 s returns here.
                if (!shouldFetch(date)) {
                    return;
                }

                GpRequest<JsonObject> request = new GpRequest<>(sdk, "app_config");
                request.setHttpMethodType("get");
                request.setScheme("https");

                try {
                    // blockThreadGetResponse waits on this thread until the GET finishes.
                    JsonObject fetched = request.blockThreadGetResponse().getResponseObject();
                    if (fetched == null) {
                        return;
                    }

                    // The fetch time is saved as soon as a response object arrives, even if its
                    // data turns out not to be newer, so the next fetch waits another full refresh
                    // interval.
                    saveLastFetchedTime(date);

                    // stored value is compared in milliseconds
                    long lastUpdated = TimeUnit.SECONDS.toMillis(getLastUpdatedTime());
                    Long fetchedUpdated = parseLastUpdated(fetched);

                    // Only a strictly newer stamp is accepted, compared at whole-second precision
                    // because getLastUpdatedTime truncates. Example: "lastUpdated": "1000" parses
                    // to 1000000 ms; a stored 1000000 becomes 1000 s and then 1000000 ms again,
                    // which is equal, so the update is skipped.
                    if (fetchedUpdated == null || fetchedUpdated <= lastUpdated) {
                        return;
                    }

                    // Downloaded keys win, and keys the download lacks keep their local values;
                    // the merged object is then saved, stamped and sent to listeners.
                    mergeConfig(config, fetched);
                    saveConfiguration(context, config);
                    saveLastUpdatedTime(fetchedUpdated);
                    notifyConfigurables(config);

                } catch (Throwable error) {
                    // Errors from the request, merge or save are logged and not rethrown; the
                    // finally block clears the in-progress flag either way.
                    WelsavelSdk.getLogger().e(logTag, error.getMessage(), error);
                }
            } finally {
                fetchInProgress.set(false);
            }
        }
    };

    /**
     * Returns the lastUpdated field, given in seconds, converted to milliseconds, or null when it
     * is missing or not a whole number; for example "1500" gives 1500000.
     */
    private static Long parseLastUpdated(JsonObject fetched) {
        if (fetched == null || !fetched.has("lastUpdated")) {
            return null;
        }

        try {
            String lastUpdated = fetched.get("lastUpdated").getAsString();
            return TimeUnit.SECONDS.toMillis(Long.parseLong(lastUpdated));
        } catch (Throwable error) {
            return null;
        }
    }


    /**
     * Loads the stored config if it exists. Otherwise builds a new config in this order:
     *
     * 1) load default GDK config
     * 2) load default Feature Configs
     * 3) load in Host App Specific Config
     *
     * and saves it.
     */
    @NonNull
    @SuppressWarnings("ConstantConditions")
    private JsonObject loadConfiguration(@NonNull Context context) {
        // The saved config sits in the app's private files directory under a fixed name.
        File configFile = new File(context.getFilesDir(), "gpsSavedConfig");

        if (configFile.exists()) {
            // resId 0 is never opened here because the file exists. readJsonConfig deletes the
            // file if it cannot be parsed, so the next load rebuilds the defaults.
            JsonObject config = readJsonConfig(context, 0, configFile);

            if (config != null) {
                // register features that provide default settings
                registerDefaultFeatures();
                return config;
            }
        }

        // No usable saved config available
        JsonObject defaultGdkConfig = readJsonConfig(context, GpCoreResources.raw.welsavel_sdk_default_gdk_config, null);
        JsonObject newConfig = new JsonObject();
        // The bundled core settings always sit under the GDKConfig key, which is where
        // applyConfiguration reads the refresh, device-id and visit timeout values.
        newConfig.add("GDKConfig", defaultGdkConfig);

        // Add/ merge default data from the currently included feature plugins
        addFeatureDefaults(context, newConfig);
        // Set here so registerDefaultFeatures will not register the features a second time later.
        defaultsLoaded = true;

        // Add/ Merge in a host app provided config file
        int appSpecificResId = preferences.getInt("gpsResIdAppSpecificConfig", 0);
        // 0 is the preference default and means no app resource was set. The app file is merged
        // last, so its values override both the GDK and the feature defaults.
        if (appSpecificResId != 0) {
            JsonObject appSpecificConfig = readJsonConfig(context, appSpecificResId, null);
            mergeConfig(newConfig, appSpecificConfig);
        }

        // Saved right away so later runs take the saved-file path.
        saveConfiguration(context, newConfig);

        return newConfig;
    }

    private void addFeatureDefaults(@NonNull Context context, @NonNull JsonObject config) {
        Collection<SdkFeature> features = sdk.getSdkFeatures();
        if (features == null || features.isEmpty()) {
            return;
        }

        for (SdkFeature feature : features) {
            Settings settings = feature.getDefaultSettings();
            if (settings == null || !settings.hasSettings()) {
                continue;
            }

            // A feature with enabled settings becomes a listener before its resource is read, so
            // it is still notified even if its defaults fail to load.
            registerConfigurable(feature);

            JsonObject featureConfig = readJsonConfig(context, settings.getResourceId(), null);
            if (featureConfig == null) {
                continue;
            }

            String key = settings.getKey();
            // A key that is already present, for example from an earlier feature with the same
            // key, is merged into rather than replaced.
            if (config.has(key)) {
                JsonObject existingConfig = config.get(key).getAsJsonObject();
                mergeConfig(existingConfig, featureConfig);
            } else {
                config.add(settings.getKey(), featureConfig);
            }
        }
    }

    private void registerDefaultFeatures() {
        // Used when the config came from the saved file: it registers the same features
        // addFeatureDefaults would, without reading their resources, and runs only once.
        if (defaultsLoaded) {
            return;
        }

        Collection<SdkFeature> features = sdk.getSdkFeatures();
        if (features == null || features.isEmpty()) {
            return;
        }

        for (SdkFeature feature : features) {
            Settings settings = feature.getDefaultSettings();
            if (settings == null || !settings.hasSettings()) {
                continue;
            }
            registerConfigurable(feature);
        }

        defaultsLoaded = true;
    }

    private void notifyConfigurables(@Nullable JsonObject config) {
        if (config == null) {
            return;
        }

        // The stored currentConfig and all listeners share this one copy, which stays separate
        // from the caller's object that fetchConfigTask keeps merging into.
        final JsonObject finalConfig = deepCopy(config);
        // Applied on the calling thread before the callbacks are posted, so the getters already
        // reflect the new config when the UI-thread callbacks run.
        applyConfiguration(finalConfig);

        // Callbacks run later on the main thread, and every live listener receives the same
        // object.
        UiThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                synchronized (configurables) {
                    WeakReference<Configurable> weakRef;
                    Configurable configurable;

                    for (Iterator<WeakReference<Configurable>> iterator = configurables.iterator(); iterator.hasNext(); ) {
                        weakRef = iterator.next();
                        configurable = weakRef.get();
                        // Cleared references stay in the list here and are removed on the next
                        // registerConfigurable.
                        if (configurable == null) {
                            // skip collected listeners
                            continue;
                        }

                        configurable.onGpConfigUpdate(finalConfig);
                    }
                }
            }
        });
    }

    private void applyConfiguration(@NonNull JsonObject config) {
        JsonObject gdkConfig = GsonParserUtils.getAsJsonObject(config, "GDKConfig");

        Long refreshInterval = readRefreshInterval(gdkConfig);
        // A missing value keeps the previous interval rather than going back to one day.
        if (refreshInterval != null) {
            this.refreshInterval.set(refreshInterval);
        }

        Set<String> deviceIdHosts = readDeviceIdHosts(gdkConfig);
        // Overrides are read from the top-level HostNameOverride object, not from GDKConfig.
        Map<String, String> hostNameOverrides = readHostNameOverrides(config);
        // All three fields are replaced together under configLock, so readers never pair old hosts
        // with a new config.
        synchronized (configLock) {
            this.deviceIdRequestHosts = deviceIdHosts;
            this.hostNameOverrides = hostNameOverrides;
            this.currentConfig = config;
        }

        updateVisitTimeout(gdkConfig);
    }

    private Long readRefreshInterval(@Nullable JsonObject gdkConfig) {
        Long interval = null;

        if (gdkConfig != null) {
            interval = GsonParserUtils.getLongSafe(gdkConfig, "refreshInterval", null);
        }

        return interval;
    }

    private Map<String, String> readHostNameOverrides(@Nullable JsonObject config) {
        Map<String, String> overrides = new TreeMap<>();

        if (config == null) {
            return overrides;
        }

        JsonObject overrideJson = GsonParserUtils.getAsJsonObject(config, "HostNameOverride");
        if (overrideJson == null) {
            return overrides;
        }

        for (Map.Entry<String, JsonElement> entry : overrideJson.entrySet()) {
            try {
                // Entries whose value cannot be read as a string are skipped.
                overrides.put(entry.getKey(), entry.getValue().getAsString());
            } catch (Throwable ignore) {
            }
        }

        return overrides;
    }

    private Set<String> readDeviceIdHosts(@Nullable JsonObject gdkConfig) {
        Set<String> hostNames = new TreeSet<>();

        if (gdkConfig == null) {
            return hostNames;
        }

        JsonArray json = GsonParserUtils.getAsJsonArray(gdkConfig, "willAddDeviceId");

        if (json == null || json.size() == 0) {
            return hostNames;
        }

        for (JsonElement element : json) {
            try {
                // Array elements that cannot be read as strings are skipped, and duplicates
                // collapse in the set.
                hostNames.add(element.getAsString());
            } catch (Throwable ignore) {
            }
        }

        return hostNames;
    }


    private static JsonObject readJsonConfig(@NonNull Context context, @RawRes int resId,
                                             @Nullable File file) {
        InputStream is = null;
        InputStreamReader reader = null;
        JsonObject config = null;

        try {
            // An existing file takes priority over resId; otherwise resId is opened as a raw
            // resource.
            if (file != null && file.exists()) {
                is = new FileInputStream(file);
            } else {
                is = context.getResources().openRawResource(resId);
            }

            reader = new InputStreamReader(is, "UTF-8");
            JsonParser parser = new JsonParser();
            // Anything other than a JSON object at the top level fails here, and the method
            // returns null.
            config = parser.parse(reader).getAsJsonObject();

        } catch (Throwable error) {
            WelsavelSdk.getLogger().e(logTag, error.getMessage(), error);
            // A file that fails to parse is deleted so the broken content is not read again.
            if (file != null && file.exists()) {
                file.delete();
            }
        } finally {
            closeReaders(is, reader);
        }

        return config;
    }

    private static void closeReaders(InputStream is, InputStreamReader reader) {
        try {
            // Closing the reader also closes the stream beneath it, so only one of the two is
            // closed.
            if (reader != null) {
                reader.close();
            } else if (is != null) {
                is.close();
            }
        } catch (IOException ignore) {
        }
    }

    private void saveConfiguration(@NonNull Context context, @NonNull JsonObject gpsConfig) {
        FileOutputStream fos = null;
        OutputStreamWriter writer = null;

        try {
            final File file = new File(context.getFilesDir(), "gpsSavedConfig");
            // FileOutputStream truncates the file, so the whole config replaces the previous
            // contents.
            fos = new FileOutputStream(file);
            writer = new OutputStreamWriter(fos, "UTF-8");
            Streams.write(gpsConfig, new JsonWriter(writer));
        } catch (IOException error) {
            WelsavelSdk.getLogger().e(logTag, error.getMessage(), error);
        } finally {
            closeWriters(fos, writer);
        }
    }

    private static void closeWriters(OutputStream os, OutputStreamWriter writer) {
        try {
            if (writer != null) {
                writer.close();
            } else if (os != null) {
                os.close();
            }
        } catch (IOException ignore) {
        }
    }

    /**
     * Merges downloadedConfig into currentConfig in place and matches keys without regard to case;
     * when several existing keys match, the last one iterated is used.
     */
    private static void mergeConfig(@NonNull JsonObject currentConfig, @Nullable JsonObject downloadedConfig) {

        if (downloadedConfig == null || currentConfig == null) {
            WelsavelSdk.getLogger().e(logTag, "Invalid App Config. Null JsonObject");
            return;
        }

        Set<Map.Entry<String, JsonElement>> configEntries = downloadedConfig.entrySet();
        Set<Map.Entry<String, JsonElement>> savedEntries = currentConfig.entrySet();

        String newKey;
        JsonElement newValue;
        JsonObject currentValue;
        Map.Entry<String, JsonElement> previousEntry;

        for (Map.Entry<String, JsonElement> entry : configEntries) {
            newKey = entry.getKey();
            previousEntry = null;

            for (Map.Entry<String, JsonElement> savedEntry : savedEntries) {

                if (newKey.equalsIgnoreCase(savedEntry.getKey())) {
                    previousEntry = savedEntry;
                }
            }

            if (previousEntry == null) {
                // New keys are added as they are, including objects, which are not copied.
                currentConfig.add(newKey, entry.getValue());
                continue;
            }

            newValue = entry.getValue();
            if (newValue == null || newValue.isJsonNull()) {
                // Gson stores a null value as JsonNull, under the downloaded key's spelling.
                currentConfig.add(newKey, null);
            } else if (newValue.isJsonPrimitive() || newValue.isJsonArray()) {
                currentConfig.add(newKey, newValue);
            } else if (newValue.isJsonObject()) {
                // Objects merge recursively: current {"A":{"x":1,"y":2}} merged with downloaded
                // {"a":{"y":3}} gives A = {"x":1,"y":3}.
                currentValue = previousEntry.getValue().getAsJsonObject();
                mergeConfig(currentValue, newValue.getAsJsonObject());
            }
        }
    }

    private static JsonObject deepCopy(@Nullable JsonObject source) {
        JsonObject newOne = new JsonObject();

        if (source == null) {
            // A null source gives an empty object, never null.
            return newOne;
        }

        Set<Map.Entry<String, JsonElement>> entries = source.entrySet();
        if (entries == null || entries.isEmpty()) {
            return newOne;
        }

        JsonElement element;
        for (Map.Entry<String, JsonElement> entry : entries) {
            element = entry.getValue();
            if (element.isJsonObject()) {
                newOne.add(entry.getKey(), deepCopy(element.getAsJsonObject()));
            } else {
                // Arrays, primitives and JsonNull values are reused rather than copied, so the
                // copy and the source share those elements.
                newOne.add(entry.getKey(), element);
            }
        }

        return newOne;
    }


    /**
     * Called in response to Application Specific lifecycle events
     */
    public void onActivityResumed(Activity activity) {
        // execute on background thread. 1) checks for an expired visit. 2) performs a delayed GET in the
        // background
        WelsavelSdk.execute(onResumeTask);
    }

    public void onActivityPaused(Activity activity) {
        // Records the moment of leaving on a background thread; checkVisitExpired measures the
        // timeout from this stamp.
        WelsavelSdk.execute(recordVisitTask);
    }

    private final Runnable onResumeTask = new Runnable() {
        @Override
        public void run() {
            GpConfigService.this.checkVisitExpired();

            long random = new Random().nextInt();
            // nextInt can be negative, so the remainder falls between -9999 and 9999 and the delay
            // between 1 and 19999 ms; for example, -2500 gives 7500 ms.
            random = random % 10000;
            long interval = 10000 + random;

            try {
                Thread.sleep(interval);
            } catch (InterruptedException ignore) {
            }
            // The fetch runs on this background thread after the delay and is still subject to
            // shouldFetch.
            GpConfigService.this.fetchConfigTask.run();
        }
    };

    private void loadVisitState() {
        if (preferences == null) {
            return;
        }

        Long interval = this.preferences.getLong("visitInterval", 0);
        // 0 is the default and means no interval has been saved yet, so a fresh visit starts.
        if (interval < 1) {
            // no saved visit interval: start a new visit
            startNewVisit();
            return;
        }

        visitInterval.set(interval);
        String savedVisitID = this.preferences.getString("currentVisitId", null);
        if (!TextUtils.isEmpty(savedVisitID)) {
            synchronized (visitLock) {
                visitId = savedVisitID;
            }
            return;
        }

        // no saved visit ID: start a new visit
        startNewVisit();
    }

    private void updateVisitTimeout(JsonObject gdkConfig) {
        // The timeout defaults to 30 minutes (1800 seconds) when the config gives none.
        Long newInterval = 30 * 60L;

        if (gdkConfig != null) {
            Long configInterval = GsonParserUtils.getLongSafe(gdkConfig, "visitID_timeout_interval", null);
            if (configInterval != null) {
                newInterval = configInterval;
            }
        }

        // An unchanged value skips the preference write and the extra expiry check.
        if (visitInterval.get() == newInterval) {
            return;
        }

        visitInterval.set(newInterval);

        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putLong("visitInterval", visitInterval.get());
        editor.commit();   // synchronous commit

        // The new timeout may already have expired the current visit, so expiry is checked again
        // in the background.
        WelsavelSdk.execute(visitTimeoutTask);
    }

    private final Runnable visitTimeoutTask = new Runnable() {
        @Override
        public void run() {
            GpConfigService.this.checkVisitExpired();
        }
    };

    private void checkVisitExpired() {
        synchronized (visitLock) {

            if (visitInterval.get() < 1) {
                // visit timeout not set
                return;
            }

            // lastVisitTime is in milliseconds; a missing value reads as 0, which makes any
            // positive timeout already expired.
            Date lastInteraction = new Date(preferences.getLong("lastVisitTime", 0));
            Calendar expiration = Calendar.getInstance();
            expiration.setTime(lastInteraction);
            // Example: with an interval of 1800 and the last interaction at time L, the visit
            // expires after L + 1800 s.
            expiration.add(Calendar.SECOND, visitInterval.intValue());

            Date now = new Date();
            if (now.after(expiration.getTime())) {
                startNewVisit();
            } else {
                // An unexpired visit is extended by stamping the current time, so the timeout
                // counts from the latest activity.
                recordVisitTask.run();
            }
        }
    }

    private void startNewVisit() {
        synchronized (visitLock) {
            Date now = new Date();
            // IDs take the form prefix:millis; with prefix p and time 1234 the ID is p:1234.
            visitId = String.format(Locale.US, "%s:%d", visitIdPrefix, now.getTime());

            SharedPreferences.Editor editor = this.preferences.edit();
            editor.putString("currentVisitId", visitId);
            // The start time also counts as the last interaction.
            editor.putLong("lastVisitTime", now.getTime());
            editor.commit();
        }
    }

    private final Runnable recordVisitTask = new Runnable() {
        @Override
        public void run() {
            Date now = new Date();
            SharedPreferences.Editor editor = GpConfigService.this.preferences.edit();
            editor.putLong("lastVisitTime", now.getTime());
            editor.commit();
        }
    };

    public String getVisitID() {
        synchronized (visitLock) {

            // Expiry is only checked while the app is in the foreground; in the background the
            // stored ID is returned unchanged. checkVisitExpired and startNewVisit re-enter
            // visitLock, which Java monitors allow.
            if (!SdkUtils.appIsBackgrounded()) {
                checkVisitExpired();
            }
            return visitId;
        }
    }


    private boolean shouldFetch(Date date) {
        if (!willFetchAppConfig.get()) {
            return false;
        }

        Calendar lastFetchTime = Calendar.getInstance();
        lastFetchTime.setTime(new Date(getLastFetchedTime()));
        lastFetchTime.add(Calendar.SECOND, refreshInterval.intValue());
        // A stored value of 0 puts the threshold at epoch plus the interval, so the first run
        // fetches.
        return date.after(lastFetchTime.getTime());
    }

    private long getLastFetchedTime() {
        return preferences.getLong("gpsConfigLastFetchedTime", 0);
    }

    private void saveLastFetchedTime(Date date) {
        preferences.edit().putLong("gpsConfigLastFetchedTime", date.getTime()).commit();
    }

    /**
     * In seconds
     */
    @SuppressWarnings("WeakerAccess")
    public long getLastUpdatedTime() {
        long value = preferences.getLong("gpsConfigLastUpdated", 0);
        // Stored in milliseconds but returned in whole seconds, with any remainder dropped.
        return TimeUnit.MILLISECONDS.toSeconds(value);
    }

    private void saveLastUpdatedTime(long lastUpdatedTime) {
        preferences.edit().putLong("gpsConfigLastUpdated", lastUpdatedTime).commit();
    }

    @SuppressWarnings("unused")
    public boolean hasDownloadedFromNetworkAtLeastOnce() {
        // saveLastUpdatedTime only runs after a newer download has been merged, so 0 means none
        // has been accepted yet.
        return getLastUpdatedTime() != 0;
    }


    /**
     * Provides a way for SdkFeatures and other internals to provide default configurations and
     * an identifier for the relevant data.
     */
    @SuppressWarnings("unused")
    public static class Settings {
        /**
         * Reported by hasSettings; only enabled settings register a feature or load its resource.
         */
        private final boolean enabled;
        private final String key;
        private final int resourceId;

        @SuppressWarnings("WeakerAccess")
        public Settings(boolean willRegister, String key, @RawRes int resourceId) {
            this.enabled = willRegister;
            this.key = key;
            this.resourceId = resourceId;
        }

        /**
         * Has no key or resource, and hasSettings is false, so the feature is ignored.
         */
        public Settings() {
            this.enabled = false;
            this.key = null;
            this.resourceId = 0;
        }

        public boolean hasSettings() {
            return enabled;
        }

        public String getKey() {
            return key;
        }

        public int getResourceId() {
            return resourceId;
        }
    }

    /**
     * Implementations will be notified of configuration changes via onGpConfigUpdate() methods on the
     * main ui thread.
     */
    public interface Configurable {
        void onGpConfigUpdate(@NonNull JsonObject config);
    }
}
