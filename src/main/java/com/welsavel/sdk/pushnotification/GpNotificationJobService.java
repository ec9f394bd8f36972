/*
 * Background job that handles one parsed push notification. enqueueWork packs the notification
 * into an intent under a shared key. onHandleWork reads it back and takes one of two paths: a
 * silent push caches its content body with an expiry, and a regular push shows a system
 * notification. Display settings, channel, icon and the activity to open come from the GpPnControl
 * that the app's manifest selects.
 */
package com.welsavel.sdk.pushnotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.google.gson.JsonObject;
import com.welsavel.sdk.utility.JsonTool;

public class GpNotificationJobService extends JobIntentService {
    public GpNotificationJobService() {
        super();
    }

    public static void enqueueWork(Context context, GpPushNotification pn) {
        Intent i = new Intent(context, GpNotificationJobService.class);
        // The cast relies on GpPushNotification being Parcelable; onHandleWork reads it back under
        // the same key.
        i.putExtra(PushNotificationTools.PN_OBJECT_KEY, (Parcelable) pn);
        enqueueWork(context, GpNotificationJobService.class, PushNotificationTools.GP_PN_JOB_ID, i);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        GpPushNotification pn = intent.getParcelableExtra(PushNotificationTools.PN_OBJECT_KEY);

        // Work with no notification service or no notification in the intent is dropped without a
        // log.
        if (notificationManager == null || pn == null) {
            return;
        }

        if (pn.isSilentPushNotification()) {
            //doing a silent push notification
            JsonObject body = JsonTool.stringToJsonObject(pn.getContentBody());
            Long cacheUntil = pn.getCacheUntilTime();

            // Caching needs both a cache_until time that parses and a content body that parses as
            // a JSON object; otherwise the silent push does nothing.
            if (cacheUntil != null && body != null) {
                // The client type id chooses the preferences file as well as the key suffix.
                new PushCacheController(this, pn.getClientTypeId()).put(pn.getContentKey(), body, pn.getClientTypeId(), cacheUntil);
            }
        } else {
            //doing a regular push notification
            GpPnControl control = GpPnControl.getPnControl(this);
            Class<?> targetActivity = control.getPnTargetActivity(this);

            // Display is skipped when the controller vetoes it or when no target activity class
            // could be loaded from the manifest.
            if (control.canDisplayNotifications() && targetActivity != null) {
                // The channel is created on every regular push from Android O on; recreating an
                // existing channel ID does not add a second channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel(control.getChannelID(), control.getChannelName(), NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(channel);
                }

                Intent targetIntent = new Intent(this, targetActivity);
                targetIntent.setData(Uri.parse(pn.getUriString()));
                targetIntent.putExtra(PushNotificationTools.SCRIPT_TYPE, pn.getScriptType());
                targetIntent.putExtra(PushNotificationTools.SCRIPT_VALUE, pn.getScriptValue());
                targetIntent.putExtra(PushNotificationTools.PN_OBJECT_KEY, (Parcelable) pn);

                // A fixed request code with FLAG_UPDATE_CURRENT reuses one pending intent, so its
                // extras are replaced by those of the latest notification.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, PushNotificationTools.PN_REQUEST_CODE, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Notification notification = control.buildNotification(this, pn, pendingIntent);

                // A fixed notify ID means a new notification replaces one still shown instead of
                // stacking.
                notificationManager.notify(PushNotificationTools.PN_NOTIFY_ID, notification);

                // Tracking runs only after a notification was actually posted.
                control.doTracking(pn);
            }
        }
    }
}
