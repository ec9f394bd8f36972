/*
 * Gigya web bridge listener with three callbacks: plugin events, login responses and beforeLogin.
 * Each is forwarded with unchanged arguments to a native method that the managed peer implements.
 * When loaded, the class registers its method table with the Mono runtime. It activates the
 * managed object from the no-argument constructor for exact instances only, and keeps extra Java
 * references in refList.
 */
package bravirex;

public class GigyaWebViewRenderer_TJXWebBridgeListener
	extends com.gigya.socialize.android.event.GSWebBridgeListener
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// In JNI form, the $ in the beforeLogin signature marks LoginRequestType as a nested class
		// of GSLoginRequest. The handler name flattens the same path with underscores.
		__md_methods = 
			"n_onPluginEvent:(Landroid/webkit/WebView;Lcom/gigya/socialize/GSObject;Ljava/lang/String;)V:GetOnPluginEvent_Landroid_webkit_WebView_Lcom_gigya_socialize_GSObject_Ljava_lang_String_Handler\n" +
			"n_onLoginResponse:(Landroid/webkit/WebView;Lcom/gigya/socialize/GSResponse;)V:GetOnLoginResponse_Landroid_webkit_WebView_Lcom_gigya_socialize_GSResponse_Handler\n" +
			"n_beforeLogin:(Landroid/webkit/WebView;Lcom/gigya/socialize/android/GSLoginRequest$LoginRequestType;Lcom/gigya/socialize/GSObject;)V:GetBeforeLogin_Landroid_webkit_WebView_Lcom_gigya_socialize_android_GSLoginRequest_LoginRequestType_Lcom_gigya_socialize_GSObject_Handler\n" +
			"";
		mono.android.Runtime.register ("TJX.Mobile.Common.Droid.Renderers.GigyaWebViewRenderer+TJXWebBridgeListener, TJX.Mobile.Common.Droid", GigyaWebViewRenderer_TJXWebBridgeListener.class, __md_methods);
	}


	public GigyaWebViewRenderer_TJXWebBridgeListener ()
	{
		super ();
		if (getClass () == GigyaWebViewRenderer_TJXWebBridgeListener.class) {
			mono.android.TypeManager.Activate ("TJX.Mobile.Common.Droid.Renderers.GigyaWebViewRenderer+TJXWebBridgeListener, TJX.Mobile.Common.Droid", "", this, new java.lang.Object[] {  });
		}
	}


	/**
	 * Null arguments are passed through without any check.
	 */
	public void onPluginEvent (android.webkit.WebView view, com.gigya.socialize.GSObject event, java.lang.String containerId)
	{
		n_onPluginEvent (view, event, containerId);
	}

	private native void n_onPluginEvent (android.webkit.WebView view, com.gigya.socialize.GSObject event, java.lang.String containerId);


	public void onLoginResponse (android.webkit.WebView view, com.gigya.socialize.GSResponse response)
	{
		n_onLoginResponse (view, response);
	}

	private native void n_onLoginResponse (android.webkit.WebView view, com.gigya.socialize.GSResponse response);


	public void beforeLogin (android.webkit.WebView view, com.gigya.socialize.android.GSLoginRequest.LoginRequestType loginType, com.gigya.socialize.GSObject params)
	{
		n_beforeLogin (view, loginType, params);
	}

	private native void n_beforeLogin (android.webkit.WebView view, com.gigya.socialize.android.GSLoginRequest.LoginRequestType loginType, com.gigya.socialize.GSObject params);

	/**
	 * Created on first add. It holds strong references, so added objects stay reachable as long as
	 * this listener is.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
