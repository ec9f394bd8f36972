// The example host's push listener (the C# app's own subclass is not here): the plug-in's listener base
// with the host's icon and activity; a received message whose data the SDK recognises goes on to the
// SDK's notification job, as the C# app hands it on.
package com.obrito.example;

import android.os.Bundle;

import com.obrito.plugin.R;
import com.obrito.plugin.gcm.SypiGcmListenerService;
import com.welsavel.sdk.pushnotification.GpNotificationJobService;
import com.welsavel.sdk.pushnotification.GpPushNotification;
import com.welsavel.sdk.pushnotification.PushNotificationTools;
import com.welsavel.sdk.utility.JsonTool;

import java.util.HashMap;
import java.util.Map;

public class ExamplePushListenerService extends SypiGcmListenerService {

    @Override
    protected int getIconResource() {
        return R.drawable.example_push_icon;
    }

    @Override
    protected Class getActivityClass() {
        return ExampleHostActivity.class;
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Map<String, String> message = new HashMap<>();
        for (String key : data.keySet()) {
            message.put(key, data.getString(key));
        }
        if (PushNotificationTools.isFcmDataGpPushNotification(message)) {
            GpNotificationJobService.enqueueWork(this,
                    new GpPushNotification(JsonTool.stringToJsonObject(message.get("extras")), message.get("message")));
        }
    }
}
