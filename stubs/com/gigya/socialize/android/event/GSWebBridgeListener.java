// Stand-in for a type of the closed sign-in SDK (not served) that the Xamarin peers name; the C# host
// links the real SDK. Only the members the peers use.
package com.gigya.socialize.android.event;

import android.webkit.WebView;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.android.GSLoginRequest;

/** Does nothing unless a subclass overrides it. */
public abstract class GSWebBridgeListener
{
    public void beforeLogin(WebView webView, GSLoginRequest.LoginRequestType loginType,
            GSObject params)
    {
    }

    public void onLoginResponse(WebView webView, GSResponse response)
    {
    }

    public void onPluginEvent(WebView webView, GSObject event, String containerId)
    {
    }
}
