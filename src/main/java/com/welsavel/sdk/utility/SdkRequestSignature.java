/*
 * Produces HMAC-SHA256 signatures, Base64-encoded and trimmed, for request payload bytes or for a
 * URL's UTF-8 bytes. The key is the caller's secret with a fixed suffix appended. One Mac built in
 * the constructor is shared by all calls and used under a lock. Signing returns an empty string
 * for empty input, and also when initialization failed or was switched off through
 * setHmacInitialized.
 */
package com.welsavel.sdk.utility;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welsavel.sdk.WelsavelSdk;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SdkRequestSignature {

    /**
     * Assigned only by the constructor; it keeps per-call state, which is why createSignature uses
     * it under lock.
     */
    private Mac mac;
    private final Object lock = new Object();
    private boolean initialized = false;

    public static final String UTF_8             = "UTF-8";
    public static final Charset UTF_8_CHARSET    = Charset.forName(UTF_8);

    public SdkRequestSignature(@NonNull final String secretKey) {
        // The suffix is part of the key, so the same secret gives different signatures here than
        // plain HMAC-SHA256 over that secret.
        final String key = secretKey + "acme";
        try {
            mac = Mac.getInstance("HmacSHA256");
            final byte[] bytes = key.getBytes(UTF_8_CHARSET);
            final SecretKeySpec sks = new SecretKeySpec(bytes, "HmacSHA256");
            mac.init(sks);
            initialized = true;
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            WelsavelSdk.getLogger().e("SdkRequestSignature", "Caught while trying to initialize our HMAC algorithm: " + e.getMessage(), e);
        }
    }

    @Nullable
    public Mac getSha256Hmac() {
        // Returns null whenever initialized is false, including after setHmacInitialized(false).
        return initialized ? mac : null;
    }

    public boolean isSha256HmacInitialized() {
        return initialized;
    }

    public String signRequestPayload(final byte[] data) {
        return createSignature(data);
    }

    public String signRequestUrl(final String url) {
        if (SdkUtils.isNullOrEmpty(url))
            return "";

        // A null or empty URL gives an empty string without touching the Mac.
        return createSignature(url.getBytes(UTF_8_CHARSET));
    }

    public String createSignature(final byte[] payload) {
        // doFinal both finishes and resets the Mac, so running it under the lock keeps concurrent
        // signatures from mixing input and leaves the Mac clean for the next call.
        synchronized (lock) {
            if (null == payload || payload.length == 0) {
                return "";
            }

            if (!initialized) {
                return "";
            }

            // The 32-byte SHA-256 tag encodes to 44 Base64 characters; trim drops the newline that
            // Base64.DEFAULT appends.
            final String decodedMac = Base64.encodeToString(mac.doFinal(payload), Base64.DEFAULT).trim();

            return decodedMac;
        }
    }

    /**
     * Overrides the HMAC initialized state.
     * @param initialized If false, signature requests will return an empty string,
     *                    and {@link #isSha256HmacInitialized()} will also return false.
     */
    void setHmacInitialized(boolean initialized) {
        this.initialized = initialized;
    }
}
