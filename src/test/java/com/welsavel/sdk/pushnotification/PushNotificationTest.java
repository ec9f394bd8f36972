package com.welsavel.sdk.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.iid.InstanceID;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.obrito.example.ExampleHostActivity;
import com.obrito.example.ExamplePushListenerService;
import com.obrito.example.ExampleRegistrationService;
import com.obrito.plugin.PlugInRun;
import com.obrito.plugin.R;
import com.obrito.plugin.gcm.SypiGcmRegistrationIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;


/**
 * The push tokens reach the server; a push that the device hands to the host becomes the SDK's
 * notification, whose tap opens the section it links to in the plug-in; a silent one is cached instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushNotificationTest.ShadowJobWork.class)
public class PushNotificationTest {
    private static final String SENDER = "1234567890";

    /** The device's job scheduler, which keeps the work that it is handed (Robolectric's keeps the job only). */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class ShadowJobWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<JobWorkItem> work = new ArrayList<>();

        @Override
        @Implementation
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item);
            return super.enqueue(job, item);
        }
    }

    @Test
    public void theTokensOfBothRegistrationsAreStoredForTheDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlugInRun.servers();
        PlugInRun.playServicesForPushes();

        PlugInRun.launch(SENDER);
        PlugInRun.waitUntil(() -> PlugInRun.device().pushToken != null);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), PlugInRun.device().pushToken);

        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(ExampleRegistrationService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildService(ExampleRegistrationService.class, registration).create().startCommand(0, 1);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        PlugInRun.waitUntil(() -> prefs.getBoolean(SypiGcmRegistrationIntentService.SENT_TOKEN_TO_SERVER, false));
        assertEquals(InstanceID.getInstance(app).getToken(SENDER, "GCM", null), PlugInRun.device().pushToken);
    }

    @Test
    public void aPushShowsAsANotificationWhoseTapOpensTheSectionItLinksTo() throws Exception {
        PlugInRun.start();
        JsonObject extras = new JsonObject();
        extras.addProperty("id", "41");
        extras.addProperty("ctid", "7");
        extras.addProperty("st", "SECTION");
        extras.addProperty("sv", "More");
        extras.addProperty("title", "Card Account");
        receive(extras, "See what is new in the menu");

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Card Account", shadowOf(shown.get(0)).getContentTitle());
        assertEquals("See what is new in the menu", shadowOf(shown.get(0)).getContentText());
        assertEquals(R.drawable.example_push_icon, shown.get(0).getSmallIcon().getResId());

        shown.get(0).contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExampleHostActivity.class.getName(), tap.getComponent().getClassName());
        PlugInRun.open(tap);
        assertTrue(PlugInRun.view(R.id.moreTermsAndCond).isShown());
    }

    @Test
    public void aPushForAHostThatNamesNoTargetActivityShowsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("gpPnTargetActivity");
        JsonObject extras = new JsonObject();
        extras.addProperty("ctid", "7");
        extras.addProperty("st", "SECTION");
        extras.addProperty("sv", "More");
        receive(extras, "See what is new in the menu");

        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void aSilentPushIsCachedAndNotShown() throws Exception {
        JsonObject extras = new JsonObject();
        extras.addProperty("ctid", "7");
        extras.addProperty("st", "");
        extras.addProperty("sv", "");
        extras.addProperty("clienttype_id", 7);
        extras.addProperty("content-available", 1);
        extras.addProperty("content-key", "offers");
        extras.addProperty("content-body", "{\"count\":3}");
        extras.addProperty("cache_until", "2099-01-01T00:00:00+0000");
        receive(extras, "");

        Application app = RuntimeEnvironment.getApplication();
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        assertEquals("{\"count\":3}", new PushCacheController(app, 7).get("offers").toString());
    }

    /** The device hands the host's listener a push with these extras, and runs the job that it enqueues. */
    private static void receive(JsonObject extras, String message) {
        ShadowJobWork.work.clear();
        Intent push = new Intent().putExtra("from", SENDER).putExtra("message", message).putExtra("extras", extras.toString());
        Robolectric.buildService(ExamplePushListenerService.class, push).create().startCommand(0, 1);
        assertEquals(1, ShadowJobWork.work.size());
        Robolectric.buildService(GpNotificationJobService.class).create().get().onHandleWork(ShadowJobWork.work.get(0).getIntent());
    }
}
