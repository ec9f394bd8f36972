/*
 * Java peer that lets managed .NET code receive tracking-request callbacks. The static block
 * registers the managed type with the Mono runtime together with the native method table. Each
 * listener method forwards its arguments unchanged to a private native n_ method implemented on
 * the managed side. refList keeps added objects reachable from this peer until
 * monodroidClearReferences empties it.
 */
package mono.com.appsflyer;

public class AppsFlyerTrackingRequestListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.appsflyer.AppsFlyerTrackingRequestListener
{
	public static final String __md_methods;
	static {
		// Each newline-terminated entry holds, colon-separated, the native method name, its JNI
		// signature, the handler name and the invoker type with its assembly; the trailing empty
		// string adds nothing.
		__md_methods = 
			"n_onTrackingRequestFailure:(Ljava/lang/String;)V:GetOnTrackingRequestFailure_Ljava_lang_String_Handler:Com.Appsflyer.IAppsFlyerTrackingRequestListenerInvoker, AppsFlyerXamarinBindingAndroid\n" +
			"n_onTrackingRequestSuccess:()V:GetOnTrackingRequestSuccessHandler:Com.Appsflyer.IAppsFlyerTrackingRequestListenerInvoker, AppsFlyerXamarinBindingAndroid\n" +
			"";
		mono.android.Runtime.register ("Com.Appsflyer.IAppsFlyerTrackingRequestListenerImplementor, AppsFlyerXamarinBindingAndroid", AppsFlyerTrackingRequestListenerImplementor.class, __md_methods);
	}

	public AppsFlyerTrackingRequestListenerImplementor ()
	{
		super ();
		// Only an instance of this exact class, not of a subclass, activates the managed peer here,
		// with no arguments.
		if (getClass () == AppsFlyerTrackingRequestListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Appsflyer.IAppsFlyerTrackingRequestListenerImplementor, AppsFlyerXamarinBindingAndroid", "", this, new java.lang.Object[] {  });
	}

	public void onTrackingRequestFailure (java.lang.String p0)
	{
		n_onTrackingRequestFailure (p0);
	}

	private native void n_onTrackingRequestFailure (java.lang.String p0);

	public void onTrackingRequestSuccess ()
	{
		n_onTrackingRequestSuccess ();
	}

	private native void n_onTrackingRequestSuccess ();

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
