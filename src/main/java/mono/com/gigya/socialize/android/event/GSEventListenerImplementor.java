/*
 * Java peer that delivers connection and login events from the listener interface to managed code.
 * The static block registers the managed type with four native methods, one per callback. Each
 * public method forwards its arguments unchanged to its native twin. The peer keeps no state apart
 * from refList, which holds runtime-added references until monodroidClearReferences empties it.
 */
package mono.com.gigya.socialize.android.event;

public class GSEventListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.gigya.socialize.android.event.GSEventListener
{
	public static final String __md_methods;
	static {
		// Four entries whose names and JNI signatures must match the private native declarations
		// below. A mismatch would leave a callback with no registered handler.
		__md_methods = 
			"n_onConnectionAdded:(Ljava/lang/String;Lcom/gigya/socialize/GSObject;Ljava/lang/Object;)V:GetOnConnectionAdded_Ljava_lang_String_Lcom_gigya_socialize_GSObject_Ljava_lang_Object_Handler:GigyaSDK.Socialize.Android.Events.IGSEventListenerInvoker, GigyaSDK.Droid\n" +
			"n_onConnectionRemoved:(Ljava/lang/String;Ljava/lang/Object;)V:GetOnConnectionRemoved_Ljava_lang_String_Ljava_lang_Object_Handler:GigyaSDK.Socialize.Android.Events.IGSEventListenerInvoker, GigyaSDK.Droid\n" +
			"n_onLogin:(Ljava/lang/String;Lcom/gigya/socialize/GSObject;Ljava/lang/Object;)V:GetOnLogin_Ljava_lang_String_Lcom_gigya_socialize_GSObject_Ljava_lang_Object_Handler:GigyaSDK.Socialize.Android.Events.IGSEventListenerInvoker, GigyaSDK.Droid\n" +
			"n_onLogout:(Ljava/lang/Object;)V:GetOnLogout_Ljava_lang_Object_Handler:GigyaSDK.Socialize.Android.Events.IGSEventListenerInvoker, GigyaSDK.Droid\n" +
			"";
		mono.android.Runtime.register ("GigyaSDK.Socialize.Android.Events.IGSEventListenerImplementor, GigyaSDK.Droid", GSEventListenerImplementor.class, __md_methods);
	}

	public GSEventListenerImplementor ()
	{
		super ();
		// Only an instance of this exact class, not of a subclass, activates the managed peer here,
		// with an empty signature and no arguments.
		if (getClass () == GSEventListenerImplementor.class)
			mono.android.TypeManager.Activate ("GigyaSDK.Socialize.Android.Events.IGSEventListenerImplementor, GigyaSDK.Droid", "", this, new java.lang.Object[] {  });
	}

	/**
	 * The String, GSObject and Object arrive at the native side in the same order, as the
	 * signature string declares.
	 */
	public void onConnectionAdded (java.lang.String p0, com.gigya.socialize.GSObject p1, java.lang.Object p2)
	{
		n_onConnectionAdded (p0, p1, p2);
	}

	private native void n_onConnectionAdded (java.lang.String p0, com.gigya.socialize.GSObject p1, java.lang.Object p2);

	public void onConnectionRemoved (java.lang.String p0, java.lang.Object p1)
	{
		n_onConnectionRemoved (p0, p1);
	}

	private native void n_onConnectionRemoved (java.lang.String p0, java.lang.Object p1);

	public void onLogin (java.lang.String p0, com.gigya.socialize.GSObject p1, java.lang.Object p2)
	{
		n_onLogin (p0, p1, p2);
	}

	private native void n_onLogin (java.lang.String p0, com.gigya.socialize.GSObject p1, java.lang.Object p2);

	public void onLogout (java.lang.Object p0)
	{
		n_onLogout (p0);
	}

	private native void n_onLogout (java.lang.Object p0);

	private java.util.ArrayList refList;
	/**
	 * Lazily allocates the list and appends the object, which is then referenced from this Java
	 * peer.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Empties the list but keeps it allocated, so a later add reuses it.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
