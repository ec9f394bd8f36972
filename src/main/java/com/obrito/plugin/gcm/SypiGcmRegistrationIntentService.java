/*
 * Fetches a GCM token for the subclass's sender ID and posts it to the server in a
 * device_profile_save request. It records in default shared preferences whether the post
 * succeeded. It then sends a local broadcast whether or not it succeeded. Subclasses supply only
 * getSenderId.
 */
package com.obrito.plugin.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonObject;
import com.obrito.plugin.SypiRequest;
import com.welsavel.sdk.network.SdkNetworkException;

/**
 * Base registration service that fetches the GCM token and sends it to the server.
 */
public abstract class SypiGcmRegistrationIntentService extends IntentService {

    /**
     * Shared-preferences key for the boolean stored after each registration attempt.
     */
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    /**
     * Action of the local broadcast sent at the end of every onHandleIntent call.
     */
    public static final String REGISTRATION_COMPLETE = "registrationComplete";

    private static final String logTag = SypiGcmRegistrationIntentService.class.getSimpleName();

    /**
     * @return sender ID associated with application
     */
    protected abstract String getSenderId();

    public SypiGcmRegistrationIntentService() {
        super(logTag);
    }

    /**
     * Marked final so subclasses cannot change the fetch, store and broadcast order.
     */
    @Override
    protected final void onHandleIntent(Intent intent) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag becomes true only after fetchResponse() returns without throwing. Any failure,
        // from the token or the request, stores false.
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getSenderId(), "GCM", null);

            Log.i(logTag, "GCM Registration Token received");

            sendTokenToServer(token);

            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, true).apply();
        } catch (Exception e) {
            Log.d(logTag, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
        }

        // Sent on failure as well as success, so receivers must read SENT_TOKEN_TO_SERVER to learn
        // the outcome.
        Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Wraps the token in a supplemental JSON object under gcm_android_reg_id; an
     * SdkNetworkException from fetchResponse propagates to onHandleIntent, which stores false.
     */
    private void sendTokenToServer(String token) throws SdkNetworkException {
        SypiRequest p2pRequest = new SypiRequest("device_profile_save");

        JsonObject supplemental = new JsonObject();
        supplemental.addProperty("gcm_android_reg_id", token);

        p2pRequest.addElement("supplemental", supplemental);

        p2pRequest.fetchResponse();
    }
}
