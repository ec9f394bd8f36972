// Stand-in for a listener of the closed attribution SDK (not served) that a Xamarin peer implements;
// the C# host links the real SDK.
package com.appsflyer;

public interface AppsFlyerTrackingRequestListener
{
    void onTrackingRequestSuccess();

    void onTrackingRequestFailure(String error);
}
