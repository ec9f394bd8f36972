/*
 * Builds the request path for looking up one fingerprint within the configured account. The static
 * factory registers a single default endpoint template under one key and passes it to the base
 * descriptor, together with the config manager and the optional server config.
 * getFingerprintEndpoint asks the base class which endpoint it resolves for that key, then fills
 * in both placeholders.
 */
package it.dralefen.sdk.internal;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import it.dralefen.sdk.DralefenServerConfig;
import it.dralefen.sdk.internal.config.ConfigManager;
import it.dralefen.sdk.internal.util.Logging;

import java.util.HashMap;
import java.util.Map;

public class FingerprintNetworkDescriptor extends BaseNetworkDescriptor {

	private static final String TAG = LogTag.NET;

	private static final String KEY_ENDPOINT_FINGERPRINT = "KEY_ENDPOINT_FINGERPRINT";

	private static final String ENDPOINT_FINGERPRINT = "/accounts/{account_id}/fingerprint/{fingerprint}/";

	private static final String PATH_KEY_ACCOUNT_ID = "{account_id}";
	private static final String PATH_KEY_FINGERPRINT = "{fingerprint}";

	public static FingerprintNetworkDescriptor get(ConfigManager configManager, @Nullable DralefenServerConfig serverConfig) {
		Map<String, String> map = new HashMap<>();
		map.put(KEY_ENDPOINT_FINGERPRINT, ENDPOINT_FINGERPRINT);
		return new FingerprintNetworkDescriptor(configManager, map, serverConfig);
	}

	FingerprintNetworkDescriptor(ConfigManager configManager, Map<String, String> defaultEndpoints, @Nullable DralefenServerConfig serverConfig) {
		super(configManager, defaultEndpoints, serverConfig);
	}

	String getFingerprintEndpoint(String fingerprint) {
		String fingerprintEndpoint = null;

		String endpoint = getEndpoint(KEY_ENDPOINT_FINGERPRINT);
		if (!TextUtils.isEmpty(endpoint)) {
			// Plain string replace swaps every occurrence of each placeholder. For example,
			// account "a1" and fingerprint "f9" give /accounts/a1/fingerprint/f9/. A null
			// replacement throws NullPointerException. An empty resolved endpoint leaves the
			// result null, and that null is logged and returned.
			fingerprintEndpoint = endpoint
					.replace(PATH_KEY_ACCOUNT_ID, configManager.getAccountId())
					.replace(PATH_KEY_FINGERPRINT, fingerprint);
		}

		Logging.getInstance().d(TAG, "getFingerprintEndpoint: " + fingerprintEndpoint);

		return fingerprintEndpoint;
	}

}
