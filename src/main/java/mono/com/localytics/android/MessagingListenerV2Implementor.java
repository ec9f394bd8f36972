/*
 * Bridges a messaging listener interface from Java to a managed implementation. Every listener
 * method passes its arguments unchanged to a private native method and returns that method's
 * result. The static block registers those natives when the class is initialized, so they are
 * bound before the constructor activates the managed peer or any callback runs. The reference list
 * for the peer interface is the only per-instance state. The class adds no filtering, defaults or
 * other logic to any callback.
 */
package mono.com.localytics.android;

public class MessagingListenerV2Implementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.localytics.android.MessagingListenerV2
{
	/**
	 * Each newline-terminated entry has four colon-separated fields: the native method name, its
	 * JNI signature, the name of the managed handler getter, and the managed type with its
	 * assembly. The trailing empty string only closes the concatenation. Each entry is bound to
	 * the native declaration below that has the same name and signature.
	 */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_localyticsDidDismissInAppMessage:()V:GetLocalyticsDidDismissInAppMessageHandler:LocalyticsXamarin.Android.IMessagingListenerV2Invoker, LocalyticsXamarin.Android\n" +
			"n_localyticsDidDisplayInAppMessage:()V:GetLocalyticsDidDisplayInAppMessageHandler:LocalyticsXamarin.Android.IMessagingListenerV2Invoker, LocalyticsXamarin.Android\n" +
			"n_localyticsShouldDeeplink:(Ljava/lang/String;)Z:GetLocalyticsShouldDeeplink_Ljava_lang_String_Handler:LocalyticsXamarin.Android.IMessagingListenerV2Invoker, LocalyticsXamarin.Android\n" +
			"n_localyticsShouldDelaySessionStartInAppMessages:()Z:GetLocalyticsShouldDelaySessionStartInAppMessagesHandler:LocalyticsXamarin.Android.IMessagingListenerV2Invoker, LocalyticsXamarin.Android\n" +
			"n_localyticsShouldShowInAppMessage:(Lcom/localytics/android/InAppCampaign;)Z:GetLocalyticsShouldShowInAppMessage_Lcom_localytics_android_InAppCampaign_Handler:LocalyticsXamarin.Android.IMessagingListenerV2Invoker, LocalyticsXamarin.Android\n" +
			"n_localyticsShouldShowPlacesPushNotification:(Lcom/localytics/android/PlacesCampaign;)Z:GetLocalyticsShouldShowPlacesPushNotification_Lcom_localytics_android_PlacesCampaign_Handler:LocalyticsXamarin.Android.IMessagingListenerV2Invoker, LocalyticsXamarin.Android\n" +
			"n_localyticsShouldShowPushNotification:(Lcom/localytics/android/PushCampaign;)Z:GetLocalyticsShouldShowPushNotification_Lcom_localytics_android_PushCampaign_Handler:LocalyticsXamarin.Android.IMessagingListenerV2Invoker, LocalyticsXamarin.Android\n" +
			"n_localyticsWillDismissInAppMessage:()V:GetLocalyticsWillDismissInAppMessageHandler:LocalyticsXamarin.Android.IMessagingListenerV2Invoker, LocalyticsXamarin.Android\n" +
			"n_localyticsWillDisplayInAppMessage:(Lcom/localytics/android/InAppCampaign;Lcom/localytics/android/InAppConfiguration;)Lcom/localytics/android/InAppConfiguration;:GetLocalyticsWillDisplayInAppMessage_Lcom_localytics_android_InAppCampaign_Lcom_localytics_android_InAppConfiguration_Handler:LocalyticsXamarin.Android.IMessagingListenerV2Invoker, LocalyticsXamarin.Android\n" +
			"n_localyticsWillShowPlacesPushNotification:(Landroidx/core/app/NotificationCompat$Builder;Lcom/localytics/android/PlacesCampaign;)Landroidx/core/app/NotificationCompat$Builder;:GetLocalyticsWillShowPlacesPushNotification_Landroid_support_v4_app_NotificationCompat_Builder_Lcom_localytics_android_PlacesCampaign_Handler:LocalyticsXamarin.Android.IMessagingListenerV2Invoker, LocalyticsXamarin.Android\n" +
			"n_localyticsWillShowPushNotification:(Landroidx/core/app/NotificationCompat$Builder;Lcom/localytics/android/PushCampaign;)Landroidx/core/app/NotificationCompat$Builder;:GetLocalyticsWillShowPushNotification_Landroid_support_v4_app_NotificationCompat_Builder_Lcom_localytics_android_PushCampaign_Handler:LocalyticsXamarin.Android.IMessagingListenerV2Invoker, LocalyticsXamarin.Android\n" +
			"";
		// Binds this class to the named managed implementor type using the table above. As part of
		// the static initializer, it runs once per class load.
		mono.android.Runtime.register ("LocalyticsXamarin.Android.Localytics+IMessagingListenerV2Implementor, LocalyticsXamarin.Android", MessagingListenerV2Implementor.class, __md_methods);
	}


	/**
	 * Creates the Java object and asks the runtime to create the managed peer of the registered
	 * type, with an empty constructor signature and no arguments.
	 */
	public MessagingListenerV2Implementor ()
	{
		super ();
		if (MessagingListenerV2Implementor.class == MessagingListenerV2Implementor.class)
			mono.android.TypeManager.Activate ("LocalyticsXamarin.Android.Localytics+IMessagingListenerV2Implementor, LocalyticsXamarin.Android", "", this, new java.lang.Object[] {  });
	}


	public void localyticsDidDismissInAppMessage ()
	{
		n_localyticsDidDismissInAppMessage ();
	}

	private native void n_localyticsDidDismissInAppMessage ();


	public void localyticsDidDisplayInAppMessage ()
	{
		n_localyticsDidDisplayInAppMessage ();
	}

	private native void n_localyticsDidDisplayInAppMessage ();


	/**
	 * Whether the link in p0 is followed is decided entirely by the boolean the managed side
	 * returns. p0 passes through as is, including null.
	 */
	public boolean localyticsShouldDeeplink (java.lang.String p0)
	{
		return n_localyticsShouldDeeplink (p0);
	}

	private native boolean n_localyticsShouldDeeplink (java.lang.String p0);


	/**
	 * The managed boolean is returned directly, with no fallback value if the managed side
	 * declines to decide.
	 */
	public boolean localyticsShouldDelaySessionStartInAppMessages ()
	{
		return n_localyticsShouldDelaySessionStartInAppMessages ();
	}

	private native boolean n_localyticsShouldDelaySessionStartInAppMessages ();


	public boolean localyticsShouldShowInAppMessage (com.localytics.android.InAppCampaign p0)
	{
		return n_localyticsShouldShowInAppMessage (p0);
	}

	private native boolean n_localyticsShouldShowInAppMessage (com.localytics.android.InAppCampaign p0);


	public boolean localyticsShouldShowPlacesPushNotification (com.localytics.android.PlacesCampaign p0)
	{
		return n_localyticsShouldShowPlacesPushNotification (p0);
	}

	private native boolean n_localyticsShouldShowPlacesPushNotification (com.localytics.android.PlacesCampaign p0);


	public boolean localyticsShouldShowPushNotification (com.localytics.android.PushCampaign p0)
	{
		return n_localyticsShouldShowPushNotification (p0);
	}

	private native boolean n_localyticsShouldShowPushNotification (com.localytics.android.PushCampaign p0);


	public void localyticsWillDismissInAppMessage ()
	{
		n_localyticsWillDismissInAppMessage ();
	}

	private native void n_localyticsWillDismissInAppMessage ();


	/**
	 * Returns whatever configuration object the managed side hands back, whether p1 itself or
	 * another one. The wrapper does not inspect or change either.
	 */
	public com.localytics.android.InAppConfiguration localyticsWillDisplayInAppMessage (com.localytics.android.InAppCampaign p0, com.localytics.android.InAppConfiguration p1)
	{
		return n_localyticsWillDisplayInAppMessage (p0, p1);
	}

	private native com.localytics.android.InAppConfiguration n_localyticsWillDisplayInAppMessage (com.localytics.android.InAppCampaign p0, com.localytics.android.InAppConfiguration p1);


	/**
	 * Follows the same pattern for notification builders: the managed side receives the builder
	 * and campaign, and the builder it returns goes back to the caller unchanged.
	 */
	public androidx.core.app.NotificationCompat.Builder localyticsWillShowPlacesPushNotification (androidx.core.app.NotificationCompat.Builder p0, com.localytics.android.PlacesCampaign p1)
	{
		return n_localyticsWillShowPlacesPushNotification (p0, p1);
	}

	private native androidx.core.app.NotificationCompat.Builder n_localyticsWillShowPlacesPushNotification (androidx.core.app.NotificationCompat.Builder p0, com.localytics.android.PlacesCampaign p1);


	public androidx.core.app.NotificationCompat.Builder localyticsWillShowPushNotification (androidx.core.app.NotificationCompat.Builder p0, com.localytics.android.PushCampaign p1)
	{
		return n_localyticsWillShowPushNotification (p0, p1);
	}

	private native androidx.core.app.NotificationCompat.Builder n_localyticsWillShowPushNotification (androidx.core.app.NotificationCompat.Builder p0, com.localytics.android.PushCampaign p1);

	/**
	 * Keeps objects added by the runtime strongly reachable from this instance. It stays null
	 * until the first add.
	 */
	private java.util.ArrayList refList;
	/**
	 * Creates the list lazily on the first call. Duplicates and null are stored like any other
	 * element, since ArrayList accepts both.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Empties the list but keeps it allocated. A call before any add finds the field null and does
	 * nothing.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
