// Stand-in for a type of the closed analytics SDK (not served) that the Xamarin peers name; the C#
// host links the real SDK. Only the members the peers use.
package com.localytics.android;

import android.content.Intent;

/** Lets every call to action go ahead. */
public class CallToActionListenerAdapterV2 implements CallToActionListener
{
    public boolean localyticsShouldDeeplink(String url, Campaign campaign)
    {
        return true;
    }

    public void localyticsDidOptOut(boolean optedOut, Campaign campaign)
    {
    }

    public void localyticsDidPrivacyOptOut(boolean optedOut, Campaign campaign)
    {
    }

    public boolean localyticsShouldPromptForLocationPermissions(Campaign campaign)
    {
        return true;
    }

    public boolean localyticsShouldDeeplinkToSettings(Intent intent, Campaign campaign)
    {
        return true;
    }
}
