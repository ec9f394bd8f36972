// Stand-in for a type of the closed analytics SDK (not served) that the Xamarin peers name; the C#
// host links the real SDK. Only the members the peers use.
package com.localytics.android;

import androidx.core.app.NotificationCompat;

public interface MessagingListenerV2
{
    boolean localyticsShouldShowInAppMessage(InAppCampaign campaign);

    boolean localyticsShouldDelaySessionStartInAppMessages();

    InAppConfiguration localyticsWillDisplayInAppMessage(InAppCampaign campaign,
            InAppConfiguration configuration);

    void localyticsDidDisplayInAppMessage();

    void localyticsWillDismissInAppMessage();

    void localyticsDidDismissInAppMessage();

    boolean localyticsShouldDeeplink(String url);

    boolean localyticsShouldShowPushNotification(PushCampaign campaign);

    NotificationCompat.Builder localyticsWillShowPushNotification(NotificationCompat.Builder builder,
            PushCampaign campaign);

    boolean localyticsShouldShowPlacesPushNotification(PlacesCampaign campaign);

    NotificationCompat.Builder localyticsWillShowPlacesPushNotification(
            NotificationCompat.Builder builder, PlacesCampaign campaign);
}
