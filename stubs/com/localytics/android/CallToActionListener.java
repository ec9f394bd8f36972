// Stand-in for a type of the closed analytics SDK (not served) that the Xamarin peers name; the C#
// host links the real SDK. Only the members the peers use.
package com.localytics.android;

public interface CallToActionListener
{
    boolean localyticsShouldDeeplink(String url, Campaign campaign);

    void localyticsDidOptOut(boolean optedOut, Campaign campaign);

    void localyticsDidPrivacyOptOut(boolean optedOut, Campaign campaign);

    boolean localyticsShouldPromptForLocationPermissions(Campaign campaign);
}
