/*
 * Lazily builds one process-wide RSA encrypter from the public key of an X.509 certificate
 * downloaded over HTTP. The first call to fetchSdkEncrypter must run off the main thread. It
 * downloads and parses the certificate, then caches the result in the static instance; a failed
 * download leaves it null, so the next call retries. The instance methods encrypt strings to
 * Base64, encrypt raw bytes, and decrypt Base64 strings. Each locks its cipher, and each returns
 * null when the ciphers could not be set up.
 */
package com.welsavel.sdk.utility;

import android.os.NetworkOnMainThreadException;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.GpRequest;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
 * Provides RSA encryption with the public key of a certificate fetched from a remote URL.
 */
public class SdkEncrypter {

    /**
     * Null when certificate parsing or cipher setup failed. Also serves as the monitor for
     * encryption, since one Cipher must not run two doFinal calls at once.
     */
    private final Cipher encryptCipher;
    /**
     * Initialized in decrypt mode with the certificate's public key; it is likewise null on
     * failure and serves as its own lock.
     */
    private final Cipher decryptCipher;
    /**
     * True only when both ciphers were created. Every operation checks it first, so a half-built
     * instance returns null instead of hitting a null cipher.
     */
    private final AtomicBoolean cipherInitialized = new AtomicBoolean(false);
    /**
     * Read and written only inside the class-synchronized fetch methods.
     */
    private static SdkEncrypter instance;

    private SdkEncrypter(final InputStream certificateInputStream) {
        Cipher cipherEncrypt = null;

        Cipher cipherDecrypt = null;

        try {
            final CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            final X509Certificate certificate = (X509Certificate) certificateFactory
                    .generateCertificate(certificateInputStream);
            final PublicKey publicKey = certificate.getPublicKey();
            cipherEncrypt = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipherEncrypt.init(Cipher.ENCRYPT_MODE, publicKey);
            cipherDecrypt = Cipher.getInstance("RSA");
            cipherDecrypt.init(Cipher.DECRYPT_MODE, publicKey);
        } catch (GeneralSecurityException e) {
            WelsavelSdk.getLogger().e("SdkEncrypter", "Caught while trying to initialize our RSA Cipher: " + e.getMessage(), e);
        }

        // Assigned after the try so each final field gets exactly one value, whether setup
        // succeeded or not.
        encryptCipher = cipherEncrypt;
        decryptCipher = cipherDecrypt;

        if (null != encryptCipher && null != decryptCipher) {
            cipherInitialized.set(true);
        }
    }

    /**
     * Delegates with the built-in certificate location.
     */
    public static synchronized SdkEncrypter fetchSdkEncrypter() {
        return fetchSdkEncrypter("https://static.acme.example/tipf.cer");
    }

    /**
     * The cached instance is returned regardless of the URL, so after the first success a call
     * with another URL still gets the first certificate's encrypter. The class lock is held
     * through the download, so concurrent callers wait for it.
     */
    public static synchronized SdkEncrypter fetchSdkEncrypter(final String certificateUrl) {
        // If we already have an instance, return it here.
        if (null != instance) {
            // Here we don't throw an exception if we're on the UI thread, since we already have an instance
            return instance;
        } else if (UiThreadUtil.isOnMainThread()) {
            throw new NetworkOnMainThreadException();
        }

        InputStream certificateInputStream = null;

        // 30 seconds is 30000 ms, which fits the int that setConnectTimeout takes; only the
        // connect phase gets this bound.
        final long timeoutMillis = TimeUnit.SECONDS.toMillis(30);

        try {
            final HttpURLConnection response = (HttpURLConnection) new URL(certificateUrl).openConnection();
            response.setConnectTimeout((int) timeoutMillis);
            certificateInputStream = response.getInputStream();
            // An instance is cached even when its ciphers failed to initialize, so callers must
            // check isCipherInitialized and not just null.
            instance = new SdkEncrypter(certificateInputStream);
        } catch (Exception e) {
            WelsavelSdk.getLogger().w("SdkEncrypter", "Caught while trying to initialize our password encryption provider: " + e.getMessage(), e);
        } finally {
            // Runs whether or not the download and parsing succeeded, so the stream is released on
            // every path.
            SdkUtils.closeQuietlyOrLogException(certificateInputStream, "Failed to close our Remote Certificate InputStream.");
        }

        return instance;
    }

    public boolean isCipherInitialized() {
        return cipherInitialized.get();
    }

    @Nullable
    public String getEncodedString(@NonNull final String clearText) throws BadPaddingException, IllegalBlockSizeException {
        if (SdkUtils.isNullOrEmpty(clearText)) {
            return null;
        } else if (!cipherInitialized.get()) {
            return null;
        }

        synchronized (encryptCipher) {
            final byte[] bytes = encryptCipher.doFinal(clearText.getBytes(GpRequest.CHARSET_UTF_8));
            return new String(Base64.encode(bytes, Base64.DEFAULT), GpRequest.CHARSET_UTF_8);
        }
    }

    @Nullable
    public String getDecodedString(@NonNull final String cipherText) throws BadPaddingException, IllegalBlockSizeException {
        if (SdkUtils.isNullOrEmpty(cipherText)) {
            return null;
        } else if (!cipherInitialized.get()) {
            return null;
        }

        // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which this method
        // does not declare.
        final byte[] encryptBytes = Base64.decode(cipherText, Base64.DEFAULT);

        final byte[] decryptBytes;

        synchronized (decryptCipher) {
            decryptBytes = decryptCipher.doFinal(encryptBytes);
        }

        // Without a charset argument, new String uses the platform default, which is UTF-8 on
        // Android and so matches the encoding in getEncodedString.
        return new String(decryptBytes);
    }

    /**
     * Raw-byte variant of getEncodedString without Base64. Returns null for null or empty input,
     * or when the ciphers are not initialized.
     */
    public byte[] getEncodedBytes(final byte[] clearBytes) throws BadPaddingException, IllegalBlockSizeException {
        if (cipherInitialized.get()) {
            if (null != clearBytes && clearBytes.length != 0) {
                synchronized (encryptCipher) {
                    return encryptCipher.doFinal(clearBytes);
                }
            }
        }

        return null;
    }

    /**
     * No longer supported; always throws {@link UnsupportedOperationException}.
     * @deprecated Slated for removal; do not use.
     * @param value Ignored.
     */
    @Deprecated
    public static void clearString(@NonNull String value) {
        throw new UnsupportedOperationException("clearString() is no longer supported in this Acme SDK release, " +
                "and is slated for removal in either the next major or minor release.");
    }

    /**
     * No longer supported; always throws {@link UnsupportedOperationException}.
     * @param value Ignored.
     */
    public static void clearString(@NonNull char[] value) {
        throw new UnsupportedOperationException("clearString() is no longer supported in this Acme SDK release, " +
                "and is slated for removal in either the next major or minor release.");
    }
}
