/*
 * Holds the shared constants used to pass push notifications between the job service, its intents
 * and the system notification APIs. It also has two helpers: one detects whether an FCM data map
 * carries an SDK push payload, and one builds the device-profile request that registers an FCM
 * token.
 */
package com.welsavel.sdk.pushnotification;

import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.GpRequest;
import com.welsavel.sdk.utility.JsonTool;

import java.util.Map;

public class PushNotificationTools {
    public static final String SCRIPT_TYPE = "script_type";
    public static final String SCRIPT_VALUE = "script_value";
    /**
     * The job service uses this key both to enqueue the notification and to forward it to the
     * target activity.
     */
    public static final String PN_OBJECT_KEY = "gpsPnObj31990";
    public static final String CHANNEL_ID = "sdkPN8699";
    public static final int PN_REQUEST_CODE = 42974;
    public static final int GP_PN_JOB_ID = 83871;
    public static final int PN_NOTIFY_ID = 42974;

    /**
     * True only when the "extras" entry parses as a JSON object containing all of st, sv and ctid;
     * a null map or missing or unparseable extras give false.
     */
    public static boolean isFcmDataGpPushNotification(Map<String, String> data) {
        if (data == null) {
            return false;
        }

        JsonObject json = JsonTool.stringToJsonObject(data.get("extras"));
        return json != null &&
                json.has("st") &&
                json.has("sv") && json.has("ctid");
    }

    /**
     * Builds a "device_profile_save" request whose supplemental element carries the token under
     * gcm_android_reg_id; the caller must send it.
     */
    public static GpRequest buildDeviceProfileSave(WelsavelSdk sdk, String fcmToken) {
        GpRequest request = new GpRequest(sdk, "device_profile_save");
        JsonObject supplemental = new JsonObject();
        supplemental.addProperty("gcm_android_reg_id", fcmToken);
        request.addElement("supplemental", supplemental);
        return request;
    }
}
