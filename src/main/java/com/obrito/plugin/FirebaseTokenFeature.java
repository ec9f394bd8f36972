package com.obrito.plugin;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.welsavel.sdk.GpLog;
import com.welsavel.sdk.SdkFeature;
import com.welsavel.sdk.pushnotification.PushNotificationTools;

import java.util.List;

/**
 * Finds the app's FirebaseApp whose GCM sender id matches, fetches its token and saves the device
 * profile. Every failure is logged and swallowed, so the result is always null.
 */
public class FirebaseTokenFeature extends SdkFeature {
    private final String senderId;

    /**
     * Constructor requires a Sender Id in order to be able to retrieve the correct Firebase Instance during
     * {@link #doInBackground()}
     *
     * @param senderId Must be the same as the Sender ID as the initialized Firebase Instance that was provided from
     *                 the base application
     */
    public FirebaseTokenFeature(@NonNull String senderId) {
        // Fails fast here so a blank id cannot silently match nothing later.
        if (TextUtils.isEmpty(senderId))
            throw new IllegalArgumentException("Sender Id can not be null or empty");

        this.senderId = senderId;
    }

    @Override
    protected Object doInBackground() {
        return registerFirebaseToken();
    }

    /**
     * Retrieves the FirebaseToken for our Sender Id from a Firebase instance, and register the push
     * notification provision with the SDK.
     *
     * @return null
     */
    protected Void registerFirebaseToken() {
        // Catching Throwable keeps any Firebase or network error inside this background call.
        try {
            List<FirebaseApp> firebaseInstances = FirebaseApp.getApps(getContext().getApplicationContext());
            // Ensure that at least one Firebase Instance has been initialized
            if (null == firebaseInstances || firebaseInstances.size() <= 0) {
                GpLog.e("", "<--No Firebase instances are initialized");
                return null;
            }
            // Grab the correct Firebase instance which has the same sender id as our client
            FirebaseApp targetFirebaseInstance = null;
            // Null entries are skipped. The match ignores case, and the first match wins.
            for (FirebaseApp firebaseApp : firebaseInstances) {
                if (null == firebaseApp)
                    continue;
                if (senderId.equalsIgnoreCase(firebaseApp.getOptions().getGcmSenderId())) {
                    targetFirebaseInstance = firebaseApp;
                    break;
                }
            }

            if (null == targetFirebaseInstance) {
                GpLog.e("", "<--No Firebase instance for senderId: %s was initialized", this.senderId);
                return null;
            }
            // Get the firebase Token using the targeted instance that depends on our sender Id
            Task<InstanceIdResult> task = FirebaseInstanceId
                    .getInstance(targetFirebaseInstance)
                    .getInstanceId();
            // This blocks the calling thread, and Tasks.await refuses the main thread. A failed
            // task throws here, so getResult is reached only on success.
            Tasks.await(task);

            String firebaseToken = task.getResult().getToken();

            // Now that we have the firebase token, we can finish push notification provisioning with our SDK
            PushNotificationTools
                    .buildDeviceProfileSave(getSdk(), firebaseToken)
                    .blockThreadGetResponse();

            GpLog.d("", "<--Firebase device profile save was successful: %s", firebaseToken);

        } catch (Throwable ex) {
            GpLog.logStackTrace(ex);
        }
        return null;
    }
}
