// Stand-in for a type of the closed sign-in SDK (not served) that the Xamarin peers name; the C# host
// links the real SDK. Only the members the peers use.
package com.gigya.socialize.android.event;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSPluginFragment;

public interface GSPluginListener
{
    void onLoad(GSPluginFragment plugin, GSObject event);

    void onError(GSPluginFragment plugin, GSObject error);

    void onEvent(GSPluginFragment plugin, GSObject event);
}
