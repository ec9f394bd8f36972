// Stand-in for a type of the closed sign-in SDK (not served) that the Xamarin peers name; the C# host
// links the real SDK. Only the members the peers use.
package com.gigya.socialize.android.event;

import com.gigya.socialize.GSObject;

public interface GSSocializeEventListener
{
    void onLogin(String provider, GSObject user, Object context);

    void onLogout(Object context);

    void onConnectionAdded(String provider, GSObject user, Object context);

    void onConnectionRemoved(String provider, Object context);
}
