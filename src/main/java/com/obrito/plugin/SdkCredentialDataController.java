/*
 * Persists the SDK's credential settings in a SharedPreferences file chosen per environment, and
 * rebuilds a CredentialData from them. Each update method writes its value only when it differs
 * from the stored one, then copies it into the passed CredentialData and returns this so calls can
 * be chained. loadCredentialData reads every stored field with defaults. It takes the device id
 * from a separate global prefs file, first moving any id left in the per-environment file there.
 * It also restores the last saved Location, which is kept as a JSON string alongside raw latitude
 * and longitude entries.
 */
package com.obrito.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.text.TextUtils;

import com.welsavel.sdk.GpLog;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.config.CredentialData;
import com.welsavel.sdk.config.CredentialDataController;
import com.welsavel.sdk.persistence.SdkPrefsAdapter;
import com.welsavel.sdk.persistence.SdkPrefsAdapterImpl;
import com.welsavel.sdk.utility.SdkUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SdkCredentialDataController implements CredentialDataController {

    private final WelsavelSdk sdk;
    /**
     * Name of the per-environment prefs file. prefs is the adapter opened on it, and it holds
     * every value this class reads or writes except the device id.
     */
    private final String prefsName;
    private SdkPrefsAdapter prefs;

    public SdkCredentialDataController(WelsavelSdk sdk) {
        this.sdk = sdk;
        // For an environment whose toString() is QA this gives prefs_credential_data_QA, so
        // switching environment switches to a separate set of stored credentials.
        this.prefsName = String.format("prefs_credential_data_%s", sdk.getEnvironment().toString());
        this.prefs = new SdkPrefsAdapterImpl(sdk.getContext(), this.prefsName);
    }

    /**
     * Writes to prefs only on change, comparing against a stored default of 0. With nothing
     * stored, updateClientId(creds, 0) writes nothing, while clientId 7 stores 7. The in-memory
     * CredentialData is updated either way when it is not null, so a null argument just persists
     * the value.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    public CredentialDataController updateClientId(CredentialData credentialData, int clientId) {
        if (prefs.getSharedPrefs().getInt("pref_client_type_id", 0) != clientId) {
            prefs.saveSharedPrefs(prefs.edit().putInt("pref_client_type_id", clientId));
        }
        if (credentialData != null) {
            credentialData.setClientId(clientId);
        }
        return this;
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public CredentialDataController updateClientKey(CredentialData credentialData, String clientKey) {
        // The stored value defaults to "", so an empty clientKey causes no write when the key has
        // never been set. The same compare-then-save pattern repeats for name, hostname, image
        // prefix and version name.
        if (prefs.getSharedPrefs().getString("pref_client_key", "").equals(clientKey) == false) {
            prefs.saveSharedPrefs(prefs.edit().putString("pref_client_key", clientKey));
        }
        if (credentialData != null) {
            credentialData.setClientKey(clientKey);
        }
        return this;
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public CredentialDataController updateClientName(CredentialData credentialData, String clientName) {
        if (prefs.getSharedPrefs().getString("pref_client_name", "").equals(clientName) == false) {
            prefs.saveSharedPrefs(prefs.edit().putString("pref_client_name", clientName));
        }
        if (credentialData != null) {
            credentialData.setClientName(clientName);
        }
        return this;
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public CredentialDataController updateClientHostname(CredentialData credentialData, String hostname) {
        if (prefs.getSharedPrefs().getString("pref_hostname", "").equals(hostname) == false) {
            prefs.saveSharedPrefs(prefs.edit().putString("pref_hostname", hostname));
        }
        if (credentialData != null) {
            credentialData.setHostName(hostname);
        }
        return this;
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public CredentialDataController updateImageUrlPrefix(CredentialData credentialData, String imgPrefix) {
        if (prefs.getSharedPrefs().getString("pref_img_url_prefix", "").equals(imgPrefix) == false) {
            prefs.saveSharedPrefs(prefs.edit().putString("pref_img_url_prefix", imgPrefix));
        }
        if (credentialData != null) {
            credentialData.setImageUrlPrefix(imgPrefix);
        }
        return this;
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public CredentialDataController updateVersionName(CredentialData credentialData, String versionName) {
        if (prefs.getSharedPrefs().getString("pref_version_name", "").equals(versionName) == false) {
            prefs.saveSharedPrefs(prefs.edit().putString("pref_version_name", versionName));
        }
        if (credentialData != null) {
            credentialData.setVersionName(versionName);
        }
        return this;
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public CredentialDataController updateVersionCode(CredentialData credentialData, int versionCode) {
        // Same int rule as the client id: because the default is 0, a versionCode of 0 is not
        // written when nothing is stored.
        if (prefs.getSharedPrefs().getInt("pref_version_code", 0) != versionCode) {
            prefs.saveSharedPrefs(prefs.edit().putInt("pref_version_code", versionCode));
        }
        if (credentialData != null) {
            credentialData.setVersionCode(versionCode);
        }
        return this;
    }

    @Override
    public CredentialDataController updateLocation(CredentialData credentialData, Location location) {
        // Compares with the location decoded from prefs. When nothing readable is stored,
        // loadLocation gives null and the new location is saved even if it is itself null.
        Location currentLoc = loadLocation();
        if (currentLoc == null || !currentLoc.equals(location)) {
            saveLocation(location);
        }
        if (credentialData != null) {
            credentialData.setLocation(location);
        }
        return this;
    }

    /**
     * Returns a device id kept in a prefs file shared by all environments, creating and storing a
     * random UUID the first time.
     */
    private String getOrCreateDeviceId() {

        SharedPreferences devicePrefs = sdk.getContext().getSharedPreferences("qbmetu.global", Context.MODE_PRIVATE);
        // prefs is the per-environment file. A deviceId found there is moved into the global file
        // so that an id stored there earlier is kept.
        SharedPreferences oldDevicePrefs = prefs.getSharedPrefs();
        if (oldDevicePrefs.contains("deviceId")) {
            String deviceId = oldDevicePrefs.getString("deviceId", null);
            if (!TextUtils.isEmpty(deviceId)) {
                // A non-empty old id overwrites any id already in the global file.
                devicePrefs.edit().putString("deviceId", deviceId).apply();
            }
            // The old key is removed even when its value was empty, so this move happens at most
            // once per environment file.
            oldDevicePrefs.edit().remove("deviceId").apply();
        }

        // apply() updates the in-memory SharedPreferences at once, so a moved or freshly stored id
        // is visible here without waiting for the disk write.
        String deviceId = devicePrefs.getString("deviceId", null);
        if (!TextUtils.isEmpty(deviceId)) {
            sdk.log().i("sdk", "Device Id: " + deviceId);
            return deviceId;
        }

        // With no usable id anywhere, a new random UUID is stored and returned on later calls.
        deviceId = UUID.randomUUID().toString();
        devicePrefs.edit().putString("deviceId", deviceId).apply();

        sdk.log().i("sdk", "Device Id: " + deviceId);

        return deviceId;
    }

    /**
     * Builds a fresh CredentialData on each call from stored values. Fields never saved come back
     * as "" or 0, except hostname and image URL prefix, which have fallbacks.
     */
    @Override
    public CredentialData loadCredentialData() {
        CredentialData creds = new CredentialData(sdk);
        SharedPreferences prefs = this.prefs.getSharedPrefs();

        // set all the values here...
        creds.setDeviceId(getOrCreateDeviceId());

        creds.setClientKey(prefs.getString("pref_client_key", ""));
        creds.setClientName(prefs.getString("pref_client_name", ""));
        creds.setClientId(prefs.getInt("pref_client_type_id", 0));

        // Hostname falls back to a built-in default URL when no hostname has been stored.
        creds.setHostName(prefs.getString("pref_hostname", "https://sdk.welsavel.com"));

        String urlPrefix = prefs.getString("pref_img_url_prefix", "");
		// An empty or missing stored prefix is replaced by CredentialData.getMd5ImageUrlPrefix(),
		// so calling updateImageUrlPrefix with "" restores that default on the next load.
		creds.setImageUrlPrefix(SdkUtils.isNullOrEmpty(urlPrefix) ? CredentialData.getMd5ImageUrlPrefix() : urlPrefix);

		// The SDK version comes from the app manifest meta-data, not from prefs.
		creds.setSdkVersionName(getSdkVersion());
        creds.setVersionName(prefs.getString("pref_version_name", ""));
        creds.setVersionCode(prefs.getInt("pref_version_code", 0));

        // Null when no location was saved or when the stored JSON cannot be parsed.
        Location loc = loadLocation();
        creds.setLocation(loc);

        return creds;
    }

    /**
     * Stores the location both as JSON and as separate latitude and longitude doubles, all through
     * one editor so they are saved together.
     */
    @SuppressLint("CommitPrefEdits")
    void saveLocation(Location loc) {
        // A null location is recorded as latitude -1 and longitude -1.
        double lat = -1;
        double lng = -1;
        if (loc != null) {
            lat = loc.getLatitude();
            lng = loc.getLongitude();
        }
        WelsavelSdk.getLogger().d("WelsaVel","Current Location saved to prefs: latitude: " + lat + ", " +
                " longitude: " + lng);
        SharedPreferences.Editor editor = prefs.edit();
        // locationToJsonString returns null for a null location. This JSON form is what
        // loadLocation reads back.
        editor.putString("sdk_current_location", locationToJsonString(loc));
        SdkUtils.putDouble(editor, "latitude", lat);
        SdkUtils.putDouble(editor, "longitude", lng);
        prefs.saveSharedPrefs(editor);
    }

    /**
     * Reads back the JSON written by saveLocation. The separate latitude and longitude entries are
     * not used here.
     */
    Location loadLocation() {
        Location loc = null;
        String s = prefs.getSharedPrefs().getString("sdk_current_location", "");
        if (SdkUtils.isNullOrEmpty(s) == false) {
            loc = jsonToLocation(s);
            if (loc != null) {
                WelsavelSdk.getLogger().d("WelsaVel", "Current loaded Location from prefs: latitude: " + loc.getLatitude() + ", " +
                        " longitude: " + loc.getLongitude());
            }
        }
        return loc;
    }

    /**
     * Serialises the provider, time, coordinates and each optional field together with its
     * has-flag, so jsonToLocation can tell an unset value from a zero.
     */
    JSONObject locationToJson(Location loc) throws JSONException {
        JSONObject locJson = new JSONObject();
        locJson.put("provider", loc.getProvider());
        locJson.put("timestamp", loc.getTime());
        locJson.put("latitude", loc.getLatitude());
        locJson.put("longitude", loc.getLongitude());
        locJson.put("altitude", loc.getAltitude());
        locJson.put("hasAltitude", loc.hasAltitude());
        locJson.put("accuracy", loc.getAccuracy());
        locJson.put("hasAccuracy", loc.hasAccuracy());
        locJson.put("bearing", loc.getBearing());
        locJson.put("hasBearing", loc.hasBearing());
        locJson.put("speed", loc.getSpeed());
        locJson.put("hasSpeed", loc.hasSpeed());
        return locJson;
    }

    /**
     * Returns null for a null location or when building the JSON fails; the failure is logged
     * rather than thrown.
     */
    String locationToJsonString(Location loc) {
        String locJsonStr = null;
        if (loc == null) {
            return locJsonStr;
        }
        try {
            locJsonStr = locationToJson(loc).toString();
        } catch (JSONException e) {
            WelsavelSdk.getLogger().w("WelsaVel", "locationToJsonString() caught: " + e.getMessage(), e);
        }
        return locJsonStr;
    }

    /**
     * Rebuilds a Location from the locationToJson format. A missing key or malformed text raises
     * JSONException, which is logged and turns into a null result rather than a partial Location.
     */
    Location jsonToLocation(String locJsonString) {
        JSONTokener tokener = new JSONTokener(locJsonString);
        Location loc = null;
        try {
            JSONObject locJson = new JSONObject(tokener);

            String provider = locJson.getString("provider");
            loc = new Location(provider);

            // provider, timestamp, latitude, longitude and all four has-flags are required. Only
            // the optional values are read conditionally.
            loc.setTime(locJson.getLong("timestamp"));

            loc.setLongitude(locJson.getDouble("longitude"));
            loc.setLatitude(locJson.getDouble("latitude"));

            if (locJson.getBoolean("hasAltitude") == true) {
                loc.hasAltitude();
                // On android.location.Location the setter is what marks altitude as present, so an
                // absent value stays unset.
                loc.setAltitude(locJson.getDouble("altitude"));
            }

            if (locJson.getBoolean("hasAccuracy") == true) {
                loc.hasAccuracy();
                // Accuracy, bearing and speed are stored as JSON doubles and narrowed back to
                // float here.
                loc.setAccuracy((float) locJson.getDouble("accuracy"));
            }

            if (locJson.getBoolean("hasBearing") == true) {
                loc.hasBearing();
                loc.setBearing((float) locJson.getDouble("bearing"));
            }

            if (locJson.getBoolean("hasSpeed") == true) {
                loc.hasSpeed();
                loc.setSpeed((float) locJson.getDouble("speed"));
            }
        } catch (JSONException e) {
            WelsavelSdk.getLogger().w("WelsaVel", "jsonStringToLocation() caught: " + e.getMessage(), e);
            return null;
        }
        return loc;
    }
	/**
	 * Reads "com.welsavel.sdk.version" from the application's meta-data. Returns "" when the
	 * package is not found.
	 */
	public String getSdkVersion() {
		Context ctx = sdk.getApplicationContext();
		try {
			PackageManager pm = ctx.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getString gives null when this meta-data entry is absent, so callers can
			// receive null as well as "".
			return appInfo.metaData.getString("com.welsavel.sdk.version");
		} catch (PackageManager.NameNotFoundException e) {
			GpLog.e("", "Could not find welsavel version name");
		}
		return "";
	}

}
