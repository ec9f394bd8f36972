/*
 * Holds the client credentials, app and SDK versions, device id, location and host settings for
 * SDK requests, and builds the JSON info packet and the SDK's HTTP and HTTPS URLs from them.
 * Several setters also copy their value into infoPacketFields under its packet key.
 * addInfoPacketFields ignores that map and writes the current field values straight into a given
 * JsonObject, then the visit id and the custom variables. The URL builders take only the authority
 * of hostName, choose a scheme and an optional HTTPS port, and then add the
 * mobile/clientId/platformId/releaseId path. Only customVariables is guarded by a lock, by
 * synchronizing on the map itself.
 */
package com.welsavel.sdk.config;

import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.welsavel.sdk.GpEnvironment;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.SdkUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class CredentialData {
	/**
	 * Tag for the warnings and debug logs written when host parsing or URL building throws.
	 */
	private static final String logTag = CredentialData.class.getSimpleName();

	private String clientKey;
	private String clientName;
	private int clientId;
	/**
	 * Stays at the -1.0 defaults until setLocation or the package-private setters change it.
	 */
	private double latitude = DEFAULT_LATITUDE;
	private double longitude = DEFAULT_LONGITUDE;
	/**
	 * The constructor seeds platform, release, encrypted, os_version, latitude and longitude. Keys
	 * such as app_version, device_id or dev_name appear only after their setter has run once.
	 */
	private final HashMap<String, Object> infoPacketFields;
	/**
	 * A TreeMap, so addInfoPacketFields writes custom variables in key order. Because it uses
	 * natural ordering, a null key makes put throw NullPointerException.
	 */
	private final Map<String, JsonElement> customVariables = new TreeMap<String, JsonElement>();
	/**
	 * hostName keeps the raw string as given, while host holds only the authority parsed from it.
	 */
	private String hostName;
	private String host;
	private String imageUrlPrefix;
	private String sdkVersionName;
	private String versionName;
	private int versionCode;
	private String deviceId;

	private boolean willUseRestUrlsForPostRequests = false;
	private boolean forceHttpsForAllRequests = false;

	private final WelsavelSdk sdk;

	public CredentialData(WelsavelSdk sdk) {
		super();

		this.sdk = sdk;
		// Field initializers run before this body, so the latitude and longitude put here are
		// already the -1.0 defaults.
		infoPacketFields = new HashMap<>();
		infoPacketFields.put(INFOPACKET_PLATFORM_ID_KEY, getPlatformId());
		infoPacketFields.put(INFOPACKET_RELEASE_ID_KEY, getReleaseId());
		infoPacketFields.put("encrypted", "true");
		infoPacketFields.put("os_version", android.os.Build.VERSION.RELEASE);
		infoPacketFields.put(INFOPACKET_LATITUDE_KEY, latitude);
		infoPacketFields.put(INFOPACKET_LONGITUDE_KEY, longitude);
	}

	/**
	 * A null jobj is a no-op. Any unset String field, such as deviceId before setDeviceId, is
	 * added by Gson as JSON null rather than left out.
	 */
	public void addInfoPacketFields(JsonObject jobj) {
		if (jobj == null) {
			return;
		}

		jobj.addProperty(INFOPACKET_PLATFORM_ID_KEY, getPlatformId());
		jobj.addProperty(INFOPACKET_RELEASE_ID_KEY, getReleaseId());
		jobj.addProperty("encrypted", "true");
		jobj.addProperty("os_version", android.os.Build.VERSION.RELEASE);
		jobj.addProperty(INFOPACKET_LATITUDE_KEY, latitude);
		jobj.addProperty(INFOPACKET_LONGITUDE_KEY, longitude);
		jobj.addProperty("app_version", versionName);
		jobj.addProperty("sdk_version", sdkVersionName);
		jobj.addProperty("clienttype_id", clientId);
		jobj.addProperty("dev_name", clientName);
		jobj.addProperty("device_id", deviceId);

		// visit_id is added only when the config service returns a non-empty value, so an empty id
		// leaves the key out.
		if (!TextUtils.isEmpty(sdk.getGpConfigService().getVisitID())) {
			jobj.addProperty("visit_id", sdk.getGpConfigService().getVisitID());
		}

		// Custom variables are written last, so one named like a built-in key, for example
		// "device_id", replaces the built-in value in jobj.
		synchronized (customVariables) {
			for (Map.Entry<String, JsonElement> entry : customVariables.entrySet()) {
				jobj.add(entry.getKey(), entry.getValue());
			}
		}
	}

	public GpEnvironment getEnv() {
		// Builds a new GpEnvironment from the current values on each call, so later setter calls
		// do not change an environment already returned.
		return new GpEnvironment(clientId, clientKey, clientName, hostName);
	}

	/**
	 * If set, makes the SDK use REST URLs for POST requests. Off by default.
	 */
	public void setWillUseRestUrlsForPostRequests(boolean willUseRestUrlsForPostRequests) {
		this.willUseRestUrlsForPostRequests = willUseRestUrlsForPostRequests;
	}

	public boolean getWillUseRestUrlsForPostRequests() {
		return willUseRestUrlsForPostRequests;
	}

	public boolean getForceHttpsForAllRequests() {
		return forceHttpsForAllRequests;
	}

	void setForceHttpsForAllRequests(boolean forceHttpsForAllRequests) {
		this.forceHttpsForAllRequests = forceHttpsForAllRequests;
	}

	public void setClientKey(String clientKey) {
		this.clientKey = clientKey;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
		// Keeps the map entry in step with the field. Setters such as setClientKey and
		// setVersionCode update only their field.
		infoPacketFields.put("clienttype_id", clientId);
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
		infoPacketFields.put("dev_name", clientName);
	}

	public void setDeviceId(String id) {
		this.deviceId = id;
		infoPacketFields.put("device_id", id);
	}

	/**
	 * host keeps the host and port, so scheme and path in hostName are dropped. If parsing
	 * throws, host keeps its previous value and only a warning is logged.
	 */
	public void setHostName(String hostName) {
		this.hostName = hostName;
		try {
			this.host = Uri.parse(hostName).getEncodedAuthority();
		} catch (Exception e) {
			WelsavelSdk.getLogger().w(logTag, e.getMessage(), e);
		}
	}

	void setLatitude(double latitude) {
		this.latitude = latitude;
		infoPacketFields.put(INFOPACKET_LATITUDE_KEY, latitude);
	}

	void setLongitude(double longitude) {
		this.longitude = longitude;
		infoPacketFields.put(INFOPACKET_LONGITUDE_KEY, longitude);
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
		this.infoPacketFields.put("app_version", this.versionName);
	}

	/**
	 * A null location resets both coordinates to -1.0, which setLatitude and setLongitude also
	 * copy into infoPacketFields.
	 */
	public void setLocation(Location location) {
		if (location != null) {
			setLatitude(location.getLatitude());
			setLongitude(location.getLongitude());
		} else {
			setLatitude(CredentialData.DEFAULT_LATITUDE);
			setLongitude(CredentialData.DEFAULT_LONGITUDE);
		}
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setSdkVersionName(String sdkVersionName) {
		this.sdkVersionName = sdkVersionName;
		this.infoPacketFields.put("sdk_version", sdkVersionName);
	}

	public void setImageUrlPrefix(String imageUrlPrefix) {
		this.imageUrlPrefix = imageUrlPrefix;
	}

	public String getHost() {
		return host;
	}

	public String getImageUrlPrefix() {
		return imageUrlPrefix;
	}

	public String getDeviceId() {
		return this.deviceId;
	}

	public String getHostName() {
		return hostName;
	}

	public String getClientKey() {
		return this.clientKey;
	}

	public String getClientName() {
		return this.clientName;
	}

	public int getClientId() {
		return this.clientId;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getLatitudeString() {
		// With no location set this returns "-1.0".
		return String.valueOf(latitude);
	}

	public String getLongitudeString() {
		return String.valueOf(longitude);
	}

	@Deprecated
	public Map<String, Object> getInfoPacketFields() {
		// Returns the field itself rather than a copy, so callers see later setter updates and can
		// change the map.
		return infoPacketFields;
	}

	public String getSdkVersionName() {
		return this.sdkVersionName;
	}

	public String getVersionName() {
		return this.versionName;
	}

	public int getVersionCode() {
		return this.versionCode;
	}

	public String getSecureHostname() {
		// A port of 0 means no port is added to the authority.
		return this.getSecureHostname(0);
	}

	public String getSecureHostname(int appSpecificTcpPortNumber) {
		final Uri sdkApisBaseUri = buildSecureHostUri(appSpecificTcpPortNumber);

		// Yields "" rather than null when the URI could not be built.
		return sdkApisBaseUri != null ? sdkApisBaseUri.toString() : "";
	}

	public String getSdkRestUrl(String localPath) {
		final Uri sdkRestUri = this.buildInsecureSdkRestUri(localPath);

		return sdkRestUri != null ? sdkRestUri.toString() : "";
	}

	public String getSecureSdkRestUrl(int appSpecificTcpPortNumber, String localPath) {
		final Uri sdkRestUri = buildSecureSdkRestUri(appSpecificTcpPortNumber, localPath);

		return sdkRestUri != null ? sdkRestUri.toString() : "";
	}

	public String getSecureSdkRestUrl(String localPath) {
		return this.getSecureSdkRestUrl(0, localPath);
	}

	Uri buildSdkApiBaseUri(boolean https, int appSpecificTcpPortNumber) {
		Uri apisBaseUri = null;
		try {
			final Uri hostUri = Uri.parse(this.hostName);
			final String hostAndTldOnly = hostUri.getAuthority();

			final Uri.Builder apisBaseUriBuilder = new Uri.Builder();

			apisBaseUriBuilder.scheme(https ? "https" : "http");

			// The port is only appended for HTTPS and only when it is positive. Plain HTTP always
			// uses the bare authority.
			if (https && (appSpecificTcpPortNumber > 0)) {
				apisBaseUriBuilder.encodedAuthority(hostAndTldOnly + ":" + appSpecificTcpPortNumber);
			} else {
				apisBaseUriBuilder.encodedAuthority(hostAndTldOnly);
			}

			apisBaseUri = apisBaseUriBuilder.build();
		} catch (Exception e) {
			WelsavelSdk.getLogger().d(logTag,
					"Caught while getting the SDK API URL: " + e.getMessage(), e);
		}

		return apisBaseUri;
	}

	Uri buildSdkRestUri(boolean https, int appSpecificTcpPortNumber, String localPath) {
		Uri restUrl = null;
		try {
			final Uri apisBaseUri = buildSdkApiBaseUri(https, appSpecificTcpPortNumber);

			// path("mobile") replaces any path from the base URI. Example: clientId 42 and
			// localPath "offers/list" give ".../mobile/42/10/5100/offers/list". If the base URI is
			// null, buildUpon throws, the exception is caught, and null is returned.
			final Uri.Builder restBaseUrlBuilder = apisBaseUri.buildUpon().path("mobile").appendPath(
					Integer.toString(clientId)).appendPath(Integer.toString(getPlatformId()))
					.appendPath(Integer.toString(getReleaseId()));

			// appendEncodedPath keeps slashes and does not re-encode localPath, so it must already
			// be URL-encoded. A null or empty localPath leaves the path ending at the release id.
			if (!SdkUtils.isNullOrEmpty(localPath)) {
				restBaseUrlBuilder.appendEncodedPath(localPath);
			}

			restUrl = restBaseUrlBuilder.build();
		} catch (Exception e) {
			WelsavelSdk.getLogger().d(logTag,
					"Caught while getting the SDK API REST base URL: " + e.getMessage(), e);
		}

		return restUrl;
	}

	Uri buildInsecureSdkRestUri(String localPath) {
		return buildSdkRestUri(false, 0, localPath);
	}

	Uri buildSecureSdkRestUri(int appSpecificTcpPortNumber, String localPath) {
		return buildSdkRestUri(true, appSpecificTcpPortNumber, localPath);
	}

	Uri buildSecureHostUri(int appSpecificTcpPortNumber) {
		return buildSdkApiBaseUri(true, appSpecificTcpPortNumber);
	}

	/**
	 * Stores the element as given. Every overload replaces any earlier value under the same key.
	 */
	public void addCustomVariable(String key, JsonElement value) {
		synchronized (customVariables) {
			customVariables.put(key, value);
		}
	}

	public void addCustomVariable(String key, Boolean value) {
		synchronized (customVariables) {
			// The other overloads wrap the value in a JsonPrimitive before storing it.
			customVariables.put(key, new JsonPrimitive(value));
		}
	}

	public void addCustomVariable(String key, Character value) {
		synchronized (customVariables) {
			customVariables.put(key, new JsonPrimitive(value));
		}
	}

	public void addCustomVariable(String key, Number value) {
		synchronized (customVariables) {
			customVariables.put(key, new JsonPrimitive(value));
		}
	}

	public void addCustomVariable(String key, String value) {
		synchronized (customVariables) {
			customVariables.put(key, new JsonPrimitive(value));
		}
	}

	public void removeCustomVariable(String key) {
		synchronized (customVariables) {
			customVariables.remove(key);
		}
	}

	public void removeAllCustomVariables() {
		synchronized (customVariables) {
			customVariables.clear();
		}
	}

	/**
	 * Multiplies by 100 and truncates toward zero, for example 2.5 becomes 250 and -0.019 becomes
	 * -1.
	 */
	public static int getSearchDistance(double proximity) {
		return (int) (proximity * 100);
	}

	/**
	 * Fixed value that is written to the info packet as platform_id and used as the third segment
	 * of the REST path.
	 */
	public static int getPlatformId() {
		return 10;
	}

	public static int getReleaseId() {
		return 5100;
	}

	public static String getMd5ImageUrlPrefix() {
		return "https://static.cdn.example/img/md5/";
	}

	/**
	 * Used for latitude and longitude when no Location is given.
	 */
	public final static double DEFAULT_LATITUDE = -1.0;
	public final static double DEFAULT_LONGITUDE = -1.0;

	public final static String USEGPS_ZIP_CODE = "USEGPS";
	public final static String ONLINE_ZIP_CODE = "99999";

	public static final String INFOPACKET_PLATFORM_ID_KEY = "platform_id";
	public static final String INFOPACKET_RELEASE_ID_KEY = "release_id";
	public static final String INFOPACKET_LATITUDE_KEY = "latitude";
	public static final String INFOPACKET_LONGITUDE_KEY = "longitude";
}
