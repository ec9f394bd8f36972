/*
 * Bridges Localytics call-to-action callbacks from Java into a managed Mono type. Each public
 * callback passes its arguments unchanged to a private native method and returns that method's
 * result. When the class loads, the static initializer registers the class and its native method
 * table with the Mono runtime. The constructor links each new instance to its managed counterpart.
 * A per-instance list holds objects that the managed side asks to keep referenced.
 */
package com.localytics.android;

public class Localytics_CTAListenerImplementation
	extends com.localytics.android.CallToActionListenerAdapterV2
	implements
		mono.android.IGCUserPeer
{
	public boolean localyticsShouldDeeplink (java.lang.String p0, com.localytics.android.Campaign p1)
	{
		return n_localyticsShouldDeeplink (p0, p1);
	}
	private native boolean n_localyticsShouldDeeplink (java.lang.String p0, com.localytics.android.Campaign p1);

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

	public boolean localyticsShouldPromptForLocationPermissions (com.localytics.android.Campaign p0)
	{
		return n_localyticsShouldPromptForLocationPermissions (p0);
	}
	private native boolean n_localyticsShouldPromptForLocationPermissions (com.localytics.android.Campaign p0);

	public boolean localyticsShouldDeeplinkToSettings (android.content.Intent p0, com.localytics.android.Campaign p1)
	{
		return n_localyticsShouldDeeplinkToSettings (p0, p1);
	}
	private native boolean n_localyticsShouldDeeplinkToSettings (android.content.Intent p0, com.localytics.android.Campaign p1);

	/**
	 * Holds one entry per native method, each ending in a newline, with its name, JNI signature
	 * and handler name separated by colons. The trailing empty string adds nothing. Each name and
	 * signature must match a native declaration above for the registration below to bind it.
	 */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_localyticsShouldDeeplink:(Ljava/lang/String;Lcom/localytics/android/Campaign;)Z:GetLocalyticsShouldDeeplink_Ljava_lang_String_Lcom_localytics_android_Campaign_Handler\n" +
			"n_localyticsDidOptOut:(ZLcom/localytics/android/Campaign;)V:GetLocalyticsDidOptOut_ZLcom_localytics_android_Campaign_Handler\n" +
			"n_localyticsDidPrivacyOptOut:(ZLcom/localytics/android/Campaign;)V:GetLocalyticsDidPrivacyOptOut_ZLcom_localytics_android_Campaign_Handler\n" +
			"n_localyticsShouldPromptForLocationPermissions:(Lcom/localytics/android/Campaign;)Z:GetLocalyticsShouldPromptForLocationPermissions_Lcom_localytics_android_Campaign_Handler\n" +
			"n_localyticsShouldDeeplinkToSettings:(Landroid/content/Intent;Lcom/localytics/android/Campaign;)Z:GetLocalyticsShouldDeeplinkToSettings_Landroid_content_Intent_Lcom_localytics_android_Campaign_Handler\n" +
			"";
		// Runs once at class load, so the native methods are bound before any instance can call
		// them. The first argument gives the managed type name followed by its assembly.
		mono.android.Runtime.register ("LocalyticsXamarin.Android.Localytics+CTAListenerImplementation, LocalyticsXamarin.Android", Localytics_CTAListenerImplementation.class, __md_methods);
	}


	public Localytics_CTAListenerImplementation ()
	{
		super ();
		// Activation with an empty signature and no arguments happens only when the instance is
		// exactly this class, not a subclass.
		if (getClass () == Localytics_CTAListenerImplementation.class)
			mono.android.TypeManager.Activate ("LocalyticsXamarin.Android.Localytics+CTAListenerImplementation, LocalyticsXamarin.Android", "", this, new java.lang.Object[] {  });
	}

	/**
	 * Created lazily on the first add and stays null until then, which is why clearing checks for
	 * null first.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Duplicates are kept; nothing is removed until monodroidClearReferences empties the whole
		// list.
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
