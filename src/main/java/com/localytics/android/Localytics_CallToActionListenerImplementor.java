/*
 * Bridges Localytics call-to-action callbacks from Java into a managed Mono for Android type. The
 * static block registers the four native methods with the runtime under that managed type name.
 * Each public listener method forwards its arguments to a matching native method and returns its
 * result where there is one. monodroidAddReference and monodroidClearReferences manage a list of
 * objects held by this peer.
 */
package com.localytics.android;

public class Localytics_CallToActionListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.localytics.android.CallToActionListener
{
	/**
	 * Each newline-terminated entry joins, with colons, a native method name, its JNI signature, a
	 * handler getter and the managed invoker type that runtime registration binds it to.
	 */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_localyticsDidOptOut:(ZLcom/localytics/android/Campaign;)V:GetLocalyticsDidOptOut_ZLcom_localytics_android_Campaign_Handler:LocalyticsXamarin.Android.ICallToActionListenerInvoker, LocalyticsXamarin.Android\n" +
			"n_localyticsDidPrivacyOptOut:(ZLcom/localytics/android/Campaign;)V:GetLocalyticsDidPrivacyOptOut_ZLcom_localytics_android_Campaign_Handler:LocalyticsXamarin.Android.ICallToActionListenerInvoker, LocalyticsXamarin.Android\n" +
			"n_localyticsShouldDeeplink:(Ljava/lang/String;Lcom/localytics/android/Campaign;)Z:GetLocalyticsShouldDeeplink_Ljava_lang_String_Lcom_localytics_android_Campaign_Handler:LocalyticsXamarin.Android.ICallToActionListenerInvoker, LocalyticsXamarin.Android\n" +
			"n_localyticsShouldPromptForLocationPermissions:(Lcom/localytics/android/Campaign;)Z:GetLocalyticsShouldPromptForLocationPermissions_Lcom_localytics_android_Campaign_Handler:LocalyticsXamarin.Android.ICallToActionListenerInvoker, LocalyticsXamarin.Android\n" +
			"";
		mono.android.Runtime.register ("LocalyticsXamarin.Android.Localytics+CallToActionListenerImplementor, LocalyticsXamarin.Android", Localytics_CallToActionListenerImplementor.class, __md_methods);
	}
	
	public Localytics_CallToActionListenerImplementor ()
	{
		// Activation runs only when the instance's class is exactly this class, so a subclass
		// instance skips it here.
		if (getClass () == Localytics_CallToActionListenerImplementor.class)
			mono.android.TypeManager.Activate ("LocalyticsXamarin.Android.Localytics+CallToActionListenerImplementor, LocalyticsXamarin.Android", "", this, new java.lang.Object[] {  });
	}
	
	public void localyticsDidOptOut (boolean p0, com.localytics.android.Campaign p1)
	{
		n_localyticsDidOptOut (p0, p1);
	}

	/**
	 * Declared native with no Java body, so calling it before registration has bound it fails.
	 */
	private native void n_localyticsDidOptOut (boolean p0, com.localytics.android.Campaign p1);
	
	public void localyticsDidPrivacyOptOut (boolean p0, com.localytics.android.Campaign p1)
	{
		n_localyticsDidPrivacyOptOut (p0, p1);
	}

	private native void n_localyticsDidPrivacyOptOut (boolean p0, com.localytics.android.Campaign p1);
	
	public boolean localyticsShouldDeeplink (java.lang.String p0, com.localytics.android.Campaign p1)
	{
		return n_localyticsShouldDeeplink (p0, p1);
	}

	private native boolean n_localyticsShouldDeeplink (java.lang.String p0, com.localytics.android.Campaign p1);
	
	public boolean localyticsShouldPromptForLocationPermissions (com.localytics.android.Campaign p0)
	{
		return n_localyticsShouldPromptForLocationPermissions (p0);
	}

	private native boolean n_localyticsShouldPromptForLocationPermissions (com.localytics.android.Campaign p0);
	
	/**
	 * Stays null until the first add; each added object stays reachable from this peer until the
	 * list is cleared.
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
		// Clearing before any add is a no-op, since the list is still null.
		if (refList != null)
			refList.clear ();
	}
}
