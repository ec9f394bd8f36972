/*
 * Gathers the host, ids, signing and device-id settings a request needs behind one object. The
 * credential data is read once when the object is built, while signing and per-request-type
 * settings are looked up on every call. For the host, a non-empty override for the request type
 * wins over the credential host.
 */
package com.welsavel.sdk.network;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.config.CredentialData;

public class GdkCoreService {

	private final WelsavelSdk gdk;
	private final CredentialData credData;

	public GdkCoreService(WelsavelSdk gdk) {
		this.gdk = gdk;
		// Held for the object's lifetime; willSignRequest and encodeSignature go back to the
		// config manager on every call instead.
		this.credData = gdk.getConfigManager().getCredentialData();
	}

	/**
	 * A null or empty request type skips the override lookup. Otherwise an empty or null override
	 * falls back to the credential host, and any other value replaces it.
	 */
	public String getHost(String requestType) {
		if (TextUtils.isEmpty(requestType))
			return credData.getHost();

		String hostNameOverride =
			gdk.getGpConfigService().getHostNameOverrideForRequest(requestType);

		return TextUtils.isEmpty(hostNameOverride) ?
			credData.getHost() : hostNameOverride;
	}

	public int getClientId() {
		return credData.getClientId();
	}

	/**
	 * Platform and release ids come from static members of CredentialData, not from the instance
	 * held here.
	 */
	public int getPlatformId() {
		return CredentialData.getPlatformId();
	}

	public int getReleaseId() {
		return CredentialData.getReleaseId();
	}

	public boolean willSignRequest() {
		return gdk.getConfigManager().willSignRequest();
	}

	public String encodeSignature(byte[] data) {
		return gdk.getConfigManager().encodeSignature(data);
	}

	public void addInfoPacketFields(JsonObject object) {
		credData.addInfoPacketFields(object);
	}

	public String getClientKey() {
		return credData.getClientKey();
	}

	public String getClientName() {
		return credData.getClientName();
	}

	public boolean willAddDeviceIdForRequest(String request) {
		return gdk.getGpConfigService().willAddDeviceIdForRequest(request);
	}

	public String getDeviceID() {
		return credData.getDeviceId();
	}
}
