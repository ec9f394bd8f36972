/*
 * Shows a fingerprint scan dialog and ties it to an Android Keystore AES key that needs user
 * authentication, so a scan counts as passed only when that key can then encrypt. Callers get an
 * instance from create, set the texts and callbacks, then call show or start. The dialog reports
 * its lifecycle as ScanAction events on DialogEventBus, and onEvent turns those into beginScan,
 * cancel or reset. AuthCallback receives the scan results and updates the dialog. Every path that
 * ends a scan runs reset, which frees the process-wide started flag so a new dialog can open.
 */
package com.obrito.plugin;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.welsavel.sdk.GpLog;
import com.welsavel.sdk.network.GpRequest;

import java.security.Key;
import java.security.KeyStore;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class FingerprintAuthenticator implements DialogEventBus.DialogEventListener {

    private static final String KEY_PROVIDER = "AndroidKeyStore";
    private static final String FINGERPRINT_KEY_NAME = "sypi.lguzecDKey";
    private static final String LOG_TAG = "sypi";

    /**
     * Returns null when the context is null, the API level is below 23, no fingerprint is
     * enrolled, no sensor is found or the keyguard is not secure, and also when any of these
     * checks throws, so callers must check for null.
     */
    public static FingerprintAuthenticator create(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        context = context.getApplicationContext();
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
        try {
            if (manager.hasEnrolledFingerprints() &&
                    manager.isHardwareDetected() &&
                    keyguard.isKeyguardSecure()) {
                return new FingerprintAuthenticator(context, manager);
            }
        } catch (Throwable ex) {
            GpLog.logStackTrace(ex);
        }

        return null;
    }

    /**
     * Static, so it is shared by every instance: at most one scan dialog across the process until
     * some instance runs reset.
     */
    private static final AtomicBoolean started = new AtomicBoolean(false);
    private final FingerprintManagerCompat fingerprintManager;
    private final Context context;

    private Cipher cipher;
    private SecretKey secretKey;
    private FingerprintManagerCompat.CryptoObject cryptoObject = null;
    private CancellationSignal cancellationSignal = null;
    private FingerprintDialog dialog = null;

    private String title, message;
    private Runnable successAction, secondaryAction, cancelAction;
    private DialogInterface.OnCancelListener cancelListener;

    public final String sessionId;

    private FingerprintAuthenticator(@NonNull Context context, @NonNull FingerprintManagerCompat fm) {
        this.fingerprintManager = fm;
        this.context = context.getApplicationContext();
        // Set from System.nanoTime, so each instance gets a fresh string.
        this.sessionId = Long.toString(System.nanoTime());
    }

    public void setOnSuccess(Runnable success) {
        this.successAction = success;
    }

    public void setOnCancel(Runnable cancel) {
        this.cancelAction = cancel;
    }

    public void setOnSecondaryAction(Runnable secondaryAction) {
        this.secondaryAction = secondaryAction;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Replaces both callbacks before showing, so anything set earlier through setOnSuccess or
     * setOnCancel is overwritten.
     */
    public void start(Runnable onSuccess, Runnable onCancel) {
        setOnSuccess(onSuccess);
        setOnCancel(onCancel);
        show();
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
    }

    /**
     * Does nothing if another scan is already running. Otherwise it listens on the bus before it
     * shows the dialog, so the dialog's first START_SCAN event is not missed. The cancel listener
     * is read at this point, so it must be set before show.
     */
    public void show() {
        synchronized (this) {
            // only one scan dialog may be active at a time
            if (!started.compareAndSet(false, true))
                return;

            DialogEventBus.addListener(this);
            dialog = FingerprintDialog.newInstance(message, title);
            dialog.setOnCancelListener(cancelListener);
            PlugInScreen.showDialog(dialog, "fingerPrintScan");
        }
    }

    /**
     * Ignores events other than ScanAction and events with no dialog in extra[0]. A non-null
     * extra[0] that is not a FingerprintDialog throws. The dialog passed with the event replaces
     * the stored one.
     */
    @Override
    public void onEvent(Object event, Object[] extra) {
        if (!(event instanceof ScanAction)) {
            return;
        }

        if (extra == null || extra.length < 1 || extra[0] == null) {
            return;
        }

        if (!(extra[0] instanceof FingerprintDialog)) {
            throw new IllegalArgumentException("Expected Dialog Fragment");
        }

        synchronized (this) {
            dialog = (FingerprintDialog) extra[0];
            ScanAction action = (ScanAction) event;
            switch (action) {
                case START_SCAN:
                    beginScan();
                    break;
                case CANCEL:
                    onDialogCancel();
                    break;
                // The secondary action ends the scan too: after the action runs, control falls
                // through to the pause handling, which resets all state.
                case SECONDARY_ACTION:
                    runSecondaryAction();
                    // fallthrough
                case DIALOG_PAUSED:
                    onDialogPaused();
                    break;
                default:
                    break;
            }
        }
    }

    private void runSecondaryAction() {
        if (secondaryAction != null) {
            secondaryAction.run();
        }
    }

    private synchronized void onDialogPaused() {
        reset();
    }

    /**
     * Frees the shared started flag, stops listening on the bus and drops the dialog, signal,
     * crypto object and cipher. The next scan therefore builds a new cipher and a new
     * CancellationSignal.
     */
    private synchronized void reset() {
        started.set(false);
        DialogEventBus.removeListener(this);
        dialog = null;
        cancellationSignal = null;
        cryptoObject = null;
        cipher = null;
    }

    private synchronized void onDialogCancel() {
        cancel();
        runCancelAction();
    }

    /**
     * The reset in finally runs even if cancelling or dismissing throws, so the started flag is
     * always freed.
     */
    public synchronized void cancel() {
        try {
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
            }
            dialog.dismissAllowingStateLoss();
        } finally {
            reset();
        }
    }

    private synchronized void runCancelAction() {
        if (cancelAction != null) {
            cancelAction.run();
        }
    }

    /**
     * A non-null signal means a scan is already running, so repeated START_SCAN events start no
     * second authenticate call. The signal becomes null again in reset.
     */
    private synchronized void beginScan() {
        if (cancellationSignal == null) {
            cryptoObject = new FingerprintManagerCompat.CryptoObject(getCipher());
            cancellationSignal = new CancellationSignal();

            fingerprintManager.authenticate(
                    cryptoObject, 0, cancellationSignal, new AuthCallback(), null);
        }
    }

    /**
     * Reuses the key stored under the fixed alias when a cipher can be set up with it. If that
     * fails, for example because new fingerprint enrollment made the key invalid on API 24+, or if
     * no key exists yet, a new key is generated under the same alias and replaces the old one. Any
     * other exception is printed, and the current cipher field is returned.
     */
    private Cipher getCipher() {
        if (cipher != null)
            return cipher;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return null;

        try {
            KeyStore keyStore = KeyStore.getInstance(KEY_PROVIDER);
            keyStore.load(null);
            secretKey = (SecretKey) keyStore.getKey(FINGERPRINT_KEY_NAME, null);
            if (keyStore.getKey(FINGERPRINT_KEY_NAME, null) != null){
                try {
                    cipher = initCipher(secretKey);
                    return cipher;
                }catch (Exception ex){
                    Logger2.logException(ex);
                }
            }
            // no usable key yet: create a new one
            KeyGenerator keyGenerator =
                    KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_PROVIDER);

            // The key can be used only after a user authentication, and a validity of -1 makes
            // every use need its own fingerprint scan through the CryptoObject.
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
                    FINGERPRINT_KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setUserAuthenticationValidityDurationSeconds(-1);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(true);
            }
            keyGenerator.init(builder.build());

            secretKey = keyGenerator.generateKey();
            this.cipher = initCipher(secretKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cipher;
    }

    /**
     * Sets the cipher up for AES/CBC/PKCS7 encryption with the given key; with a key that needs
     * authentication, the later doFinal works only after a scan.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static Cipher initCipher(Key key) throws Exception {
        Cipher cipher = Cipher.getInstance(
                KeyProperties.KEY_ALGORITHM_AES + "/"
                        + KeyProperties.BLOCK_MODE_CBC + "/"
                        + KeyProperties.ENCRYPTION_PADDING_PKCS7);

        cipher.init(Cipher.ENCRYPT_MODE, key);

        return cipher;
    }

    // internal callbacks
    class AuthCallback extends FingerprintManagerCompat.AuthenticationCallback {
        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            synchronized (this) {
                if (cancellationSignal != null && cancellationSignal.isCanceled()) {
                    dialog.dismissAllowingStateLoss();
                    reset();
                    Logger2.logInfo(LOG_TAG, "Authentication Error - but canceled");
                    return;
                } else if (dialog != null) {
                    dialog.showError(errString);
                }
            }

            Logger2.logWarning(LOG_TAG, String.format(Locale.US, "Authentication Error %d %s", errMsgId, errString.toString()));
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            synchronized (this) {
                if (dialog != null) {
                    dialog.showError(helpString);
                }
            }
            Logger2.logWarning(LOG_TAG, String.format(Locale.US, "Authentication Help %d %s", helpMsgId, helpString.toString()));
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            synchronized (this) {
                try {
                    cipher.doFinal("A small step for man".getBytes(GpRequest.CHARSET_UTF_8));

                    if (dialog != null) {
                        dialog.showSuccess();
                    }

                    if (successAction != null) {
                        successAction.run();
                    }
                } catch (Throwable ex) {
                    Logger2.logException(ex);
                } finally {
                    reset();
                }
            }
        }

        @Override
        public void onAuthenticationFailed() {
            synchronized (this) {
                if (dialog != null) {
                    dialog.showNotRecognized();
                }
            }
        }
    }

    public enum ScanAction {
        START_SCAN,
        CANCEL,
        SECONDARY_ACTION,
        DIALOG_PAUSED
    }
}
