/*
 * Holds a device fingerprint in user preferences: getFingerprint returns the stored value or
 * creates and stores a random UUID on first use, storeFingerprint replaces it with the SHA-1 hex
 * of a given string, and clearFingerprint removes it. These methods lock on the instance, so two
 * callers on the same manager cannot both find the value missing and store different UUIDs.
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import it.dralefen.sdk.internal.util.Logging;

import java.security.MessageDigest;
import java.util.UUID;

public class FingerprintManager {

    private static final String TAG = "Dralefen";
    private static final String HASH_FORMAT_SHA1 = "SHA1";

    private final Context context;
    private final DralefenUserPreferences userPreferences;

    public FingerprintManager(Context context,
                              DralefenUserPreferences userPreferences) {
        // These checks run only when assertions are enabled; otherwise null arguments are accepted
        // here.
        assert context != null;
        assert userPreferences != null;

        this.context = context;
        this.userPreferences = userPreferences;
    }

    synchronized void clearFingerprint() {
        userPreferences.clearFingerprint();
    }

    public synchronized String getFingerprint() {
        String hash = userPreferences.getFingerprint();
        if (hash == null || hash.isEmpty()) {
            hash = generateFingerprint();
            userPreferences.setFingerprint(hash);
        }
        return hash;
    }

    synchronized void storeFingerprint(String originalFingerprint) {
        try {
            String sha1Hex = computeSha1Hex(originalFingerprint);
            // A null or empty input hashes to null, so the stored fingerprint is left as it is.
            if (!TextUtils.isEmpty(sha1Hex)) {
                userPreferences.setFingerprint(sha1Hex);
            }
        } catch (Exception e) {
            Logging.getInstance().e(TAG, "setFingerprint", e);
        }
    }

    @VisibleForTesting String generateFingerprint() {
        return UUID.randomUUID().toString();
    }

    @VisibleForTesting
    String computeSha1Hex(String originalString) throws Exception {
        String sha1Hex = null;
        if (originalString != null && !originalString.isEmpty()) {
            MessageDigest messageDigest = MessageDigest.getInstance(HASH_FORMAT_SHA1);
            // getBytes() uses the platform default charset, so the hash of non-ASCII text follows
            // that charset.
            messageDigest.update(originalString.getBytes());
            byte[] sha1hash = messageDigest.digest();

            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < sha1hash.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1,
                // giving two zero-padded digits: 0x0a becomes "10a" then "0a", and -1 becomes 255,
                // "1ff", then "ff". The 20 digest bytes yield 40 characters.
                String part = Integer.toString((sha1hash[i] & 0xff) + 0x100, 16).substring(1);
                stringBuffer.append(part);
            }

            sha1Hex = stringBuffer.toString();
        }
        return sha1Hex;
    }

}
