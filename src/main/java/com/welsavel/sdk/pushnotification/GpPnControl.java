package com.welsavel.sdk.pushnotification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.welsavel.sdk.GpLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * NOTE: Do not assume the functions in this class will always run on the same thread
 */
public class GpPnControl {

    /**
     * Add this value to your manifest file under the "application" tag, like so.
     * {@code <meta-data android:name="gpPnNotificationControl" android:value="name.of.your.class.here" />}
     * where name.of.your.class.here is the class you'd like to have instantiated.
     * <p>
     * The class you instantiate must extend GpPnControl or GpPnControl should be returned when calling <code>GpPnControl.getPnControl</code>
     */
    public static final String PN_CONTROLLER_KEY = "gpPnNotificationControl";

    /**
     * Add this value to your manifest file under the "application" tag, like so.
     * {@code <meta-data android:name="gpPnIcon" android:resource="@drawable/name.of.your.icon.here" />}
     * <p>
     * The icon you specify should have transparency and be white.
     */
    public static final String PN_ICON_KEY = "gpPnIcon";

    /**
     * Add this value to your manifest file under the "application" tag, like so.
     * {@code <meta-data android:name="gpPnTargetActivity" android:value="name.of.your.class.here" />}
     * where name.of.your.class.here is the fully qualified class name of the activity you wish to launch when a push notification is clicked. <br />
     * <p>
     * When user click a push notification from the Android notification bar, <br />
     * (equivalent to Intent.ACTION_VIEW and Intent.CATEGORY_BROWSABLE)
     * <code>
     * <intent-filter>
     * <action android:name="android.intent.action.VIEW"/>
     * <category android:name="android.intent.category.DEFAULT"/>
     * <category android:name="android.intent.category.BROWSABLE"/>
     * <data android:scheme="gpspn"/>
     * </intent-filter>
     * </code><br />
     * <p/>
     * <code>
     * Some parameters in the notification, especially "data" and "script" will be forwarded to the specified activity to handle them appropriately
     * </code>
     * <p/>
     * we can test it using adb command <br />
     * example for launching PushNotificationReceiverActivity: <br />
     * "adb -d shell am start -a android.intent.action.VIEW -c android.intent.category.BROWSABLE -d gpspn://msghello" <br />
     * "-a" stands for Intent.ACTION e.g. android.intent.action.VIEW <br />
     * "-c" stands for Intent.CATEGORY e.g. android.intent.category.BROWSABLE <br />
     * "-d" stands for data URI. <br />
     * parameters must start with msg, comply with the URI regular formats. <br />
     * "gpspn" & "data": in Data, we push it as msgXXXX <br />
     * other parameters will be passed to the target activity as addition parameters in the intent. <br />
     * <p>
     * Notice: <br />
     * throwable error if exist "?" in data <br />
     * -d requires a String in the form of a URI and URIs cannot contain the characters "<", ">", "[", "]" and ""
     * </p>
     */
    public static final String PN_TARGET_ACTIVITY_KEY = "gpPnTargetActivity";

    /**
     * Instantiates the class named under PN_CONTROLLER_KEY. Any failure is logged, including a
     * missing metadata entry, an unknown class, a wrong type or a throwing constructor. The
     * default GpPnControl is then returned, so callers never get null.
     */
    @NonNull
    public static GpPnControl getPnControl(@NonNull Context context) {
        context = context.getApplicationContext();

        try {
            PackageManager packageManager = context.getPackageManager();

            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData.containsKey(PN_CONTROLLER_KEY)) {
                // The named class needs a public no-argument constructor and must extend
                // GpPnControl, or the cast fails.
                return (GpPnControl) Class.forName(appInfo.metaData.getString(PN_CONTROLLER_KEY)).getConstructor().newInstance();
            }
        } catch (Throwable e) {
            GpLog.d("", "Could not find notification controller class");
        }

        return new GpPnControl();
    }

    /**
     * Builds the notification to display. If the media URL yields an image, it is shown with
     * {@link NotificationCompat.BigPictureStyle}; otherwise the message is shown with
     * {@link NotificationCompat.BigTextStyle}.
     */
    @NonNull
    public Notification buildNotification(@NonNull final Context context, @NonNull final GpPushNotification pushNotification, @NonNull PendingIntent pendingIntent) {

        // This ID must match the channel created on Android O and later.
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, getChannelID());

        // The image is fetched on the calling thread. An empty URL, an I/O error or undecodable
        // bytes all fall back to the text style.
        Bitmap image = downloadBitmap(pushNotification.getMediaUrl());
        if (image != null) {
            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image)
            ).setLargeIcon(image);
        } else {
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(pushNotification.getMessage()));
        }

        // setAutoCancel removes the notification from the tray once it is tapped.
        notificationBuilder
                .setSmallIcon(getPnIcon(context))
                .setContentTitle(pushNotification.getTitle())
                .setContentText(pushNotification.getMessage())
                .setContentIntent(pendingIntent)
                .setTicker(pushNotification.getTicker())
                .setAutoCancel(true);

        return notificationBuilder.build();
    }

    /**
     * This function is ran on a background thread
     * You may use it to start an analytics event.
     */
    public void doTracking(@NonNull GpPushNotification pushNotification) {
        //Add your tracking code here
    }

    /**
     * If you don't want notifications to display for some reason, you can override this function and return <code>false</code>
     * This effectively turns off notifications.
     *
     * @return Unless this is overridden, it will always return <code>true</code>
     */
    public boolean canDisplayNotifications() {
        return true;
    }

    /**
     * If you would like to use a different notification channel than the default one, override this method and return your value here.
     *
     * @return The ID of the notification channel you would like to use.
     */
    public String getChannelID() {
        return PushNotificationTools.CHANNEL_ID;
    }

    /**
     * If you would like to use a different channel name than the default one, override this method and return your value here.
     *
     * @return The name of the notification channel you would like to use.
     */
    public String getChannelName() {
        return "Misc. Notifications";
    }

    /**
     * For Android only.
     *
     * @return The resource for the notification icon used in the system tray. Make sure that you follow the <a href="https://developer.android.com/guide/practices/ui_guidelines/icon_design_status_bar.html">guidelines</a> for best look and feel.
     */
    public int getPnIcon(@NonNull Context context) {
        // Stays 0 when the metadata key is absent, because Bundle.getInt defaults to 0.
        int icon = 0;
        context = context.getApplicationContext();

        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The manifest value must be a resource reference so that it is stored as an integer.
            // A plain string value reads as 0.
            icon = info.metaData.getInt(PN_ICON_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            GpLog.e("", "Could not find the Push Notification Icon. Please ensure that the resource id is added to the manifest as integer meta data with the name: " + PN_ICON_KEY);
        }

        return icon;
    }

    /**
     * Returns null when the package or the class cannot be resolved. The job service then posts
     * nothing.
     */
    public Class<?> getPnTargetActivity(@NonNull Context context) {
        Class<?> targetActivity = null;
        context = context.getApplicationContext();

        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            targetActivity = Class.forName(info.metaData.getString(PN_TARGET_ACTIVITY_KEY));
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException | NullPointerException e) {
            GpLog.e("", "Could not find the Push Notification Target Activity. Please ensure that the fully qualified class name is in the manifest as meta data with the name: " + PN_TARGET_ACTIVITY_KEY);
        }

        return targetActivity;
    }

    /**
     * Returns null for an empty URL, an IOException, or bytes that BitmapFactory cannot decode.
     */
    private static Bitmap downloadBitmap(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                return BitmapFactory.decodeStream(input);
            } catch (IOException e) {
                return null;
            }
        }

        return null;
    }
}
