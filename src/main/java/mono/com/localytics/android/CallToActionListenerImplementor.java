/*
 * Routes call-to-action listener callbacks from Java into managed code. Loading the class
 * registers its four native methods with the Mono runtime, constructing an instance activates the
 * managed peer, and each interface method hands its arguments to the matching native n_ method.
 * The two boolean methods return whatever the managed handler decides, while the two opt-out
 * methods return nothing. refList keeps added objects reachable alongside this peer.
 */
package mono.com.localytics.android;

public class CallToActionListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.localytics.android.CallToActionListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_localyticsDidOptOut:(ZLcom/localytics/android/Campaign;)V:GetLocalyticsDidOptOut_ZLcom_localytics_android_Campaign_Handler:LocalyticsXamarin.Android.ICallToActionListenerInvoker, LocalyticsXamarin.Android\n" +
			"n_localyticsDidPrivacyOptOut:(ZLcom/localytics/android/Campaign;)V:GetLocalyticsDidPrivacyOptOut_ZLcom_localytics_android_Campaign_Handler:LocalyticsXamarin.Android.ICallToActionListenerInvoker, LocalyticsXamarin.Android\n" +
			"n_localyticsShouldDeeplink:(Ljava/lang/String;Lcom/localytics/android/Campaign;)Z:GetLocalyticsShouldDeeplink_Ljava_lang_String_Lcom_localytics_android_Campaign_Handler:LocalyticsXamarin.Android.ICallToActionListenerInvoker, LocalyticsXamarin.Android\n" +
			"n_localyticsShouldPromptForLocationPermissions:(Lcom/localytics/android/Campaign;)Z:GetLocalyticsShouldPromptForLocationPermissions_Lcom_localytics_android_Campaign_Handler:LocalyticsXamarin.Android.ICallToActionListenerInvoker, LocalyticsXamarin.Android\n" +
			"";
		// Runs once per class load with the table built just above. Adding an interface method
		// therefore means adding both a private native method and a matching line in that table.
		mono.android.Runtime.register ("LocalyticsXamarin.Android.ICallToActionListenerImplementor, LocalyticsXamarin.Android", CallToActionListenerImplementor.class, __md_methods);
	}
	
	
	public CallToActionListenerImplementor ()
	{
		super ();
		// Always true: the managed peer is activated for every instance
		if (getClass () == CallToActionListenerImplementor.class)
			mono.android.TypeManager.Activate ("LocalyticsXamarin.Android.ICallToActionListenerImplementor, LocalyticsXamarin.Android", "", this, new java.lang.Object[] {  });
	}
	
	
	public void localyticsDidOptOut (boolean p0, com.localytics.android.Campaign p1)
	{
		n_localyticsDidOptOut (p0, p1);
	}
	
	private native void n_localyticsDidOptOut (boolean p0, com.localytics.android.Campaign p1);
	
	
	public void localyticsDidPrivacyOptOut (boolean p0, com.localytics.android.Campaign p1)
	{
		n_localyticsDidPrivacyOptOut (p0, p1);
	}
	
	private native void n_localyticsDidPrivacyOptOut (boolean p0, com.localytics.android.Campaign p1);
	
	
	public boolean localyticsShouldDeeplink (java.lang.String p0, com.localytics.android.Campaign p1)
	{
		// Given the string and its campaign, a false from the managed handler is returned to the
		// caller as is. This class adds no default or fallback value of its own.
		return n_localyticsShouldDeeplink (p0, p1);
	}
	
	private native boolean n_localyticsShouldDeeplink (java.lang.String p0, com.localytics.android.Campaign p1);
	
	
	public boolean localyticsShouldPromptForLocationPermissions (com.localytics.android.Campaign p0)
	{
		return n_localyticsShouldPromptForLocationPermissions (p0);
	}
	
	private native boolean n_localyticsShouldPromptForLocationPermissions (com.localytics.android.Campaign p0);
	
	private java.util.ArrayList refList;
	/**
	 * Adds allow duplicates: the same object added twice is held twice until
	 * monodroidClearReferences runs.
	 */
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
