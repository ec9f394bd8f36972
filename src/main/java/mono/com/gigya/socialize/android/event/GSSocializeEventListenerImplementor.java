/*
 * Java peer that passes socialize connection and session events to managed code. The static block
 * registers the managed type with four native handlers. Each public callback relays its arguments
 * untouched to the native method of the same name with an n_ prefix. This peer has the same four
 * callbacks and signatures as the event listener peer, but registers a different invoker type.
 * refList pins added objects until cleared.
 */
package mono.com.gigya.socialize.android.event;

public class GSSocializeEventListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.gigya.socialize.android.event.GSSocializeEventListener
{
	public static final String __md_methods;
	static {
		// Entries for onConnectionAdded, onConnectionRemoved, onLogin and onLogout, each naming
		// this file's invoker type.
		__md_methods = 
			"n_onConnectionAdded:(Ljava/lang/String;Lcom/gigya/socialize/GSObject;Ljava/lang/Object;)V:GetOnConnectionAdded_Ljava_lang_String_Lcom_gigya_socialize_GSObject_Ljava_lang_Object_Handler:GigyaSDK.Socialize.Android.Events.IGSSocializeEventListenerInvoker, GigyaSDK.Droid\n" +
			"n_onConnectionRemoved:(Ljava/lang/String;Ljava/lang/Object;)V:GetOnConnectionRemoved_Ljava_lang_String_Ljava_lang_Object_Handler:GigyaSDK.Socialize.Android.Events.IGSSocializeEventListenerInvoker, GigyaSDK.Droid\n" +
			"n_onLogin:(Ljava/lang/String;Lcom/gigya/socialize/GSObject;Ljava/lang/Object;)V:GetOnLogin_Ljava_lang_String_Lcom_gigya_socialize_GSObject_Ljava_lang_Object_Handler:GigyaSDK.Socialize.Android.Events.IGSSocializeEventListenerInvoker, GigyaSDK.Droid\n" +
			"n_onLogout:(Ljava/lang/Object;)V:GetOnLogout_Ljava_lang_Object_Handler:GigyaSDK.Socialize.Android.Events.IGSSocializeEventListenerInvoker, GigyaSDK.Droid\n" +
			"";
		mono.android.Runtime.register ("GigyaSDK.Socialize.Android.Events.IGSSocializeEventListenerImplementor, GigyaSDK.Droid", GSSocializeEventListenerImplementor.class, __md_methods);
	}

	public GSSocializeEventListenerImplementor ()
	{
		super ();
		// Only an instance of this exact class, not of a subclass, activates the managed peer here,
		// with an empty signature and an empty argument array.
		if (getClass () == GSSocializeEventListenerImplementor.class)
			mono.android.TypeManager.Activate ("GigyaSDK.Socialize.Android.Events.IGSSocializeEventListenerImplementor, GigyaSDK.Droid", "", this, new java.lang.Object[] {  });
	}

	/**
	 * The provider string, the GSObject and the context object pass straight through in order.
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
	 * Each call appends, so the same object added twice is held twice until the list is cleared.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Clearing drops this peer's hold on every stored object at once.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
