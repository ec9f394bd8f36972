/*
 * Relays each callback of the UI listener interface to a managed .NET object through Mono's native
 * bridge: the static block registers the native methods, the constructor activates the managed
 * peer, and each override passes its arguments unchanged to its native counterpart.
 */
package mono.com.gigya.socialize.android.event;

public class GSUIListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.gigya.socialize.android.event.GSUIListener
{
	public static final String __md_methods;
	static {
		// Each entry holds a name, a JNI signature, a handler getter and a managed invoker type,
		// separated by colons and ended by a newline. Registration binds the native methods from
		// these entries, so any change to a native signature must be mirrored here.
		__md_methods = 
			"n_onClose:(ZLjava/lang/Object;)V:GetOnClose_ZLjava_lang_Object_Handler:GigyaSDK.Socialize.Android.Events.IGSUIListenerInvoker, GigyaSDK.Droid\n" +
			"n_onError:(Lcom/gigya/socialize/GSResponse;Ljava/lang/Object;)V:GetOnError_Lcom_gigya_socialize_GSResponse_Ljava_lang_Object_Handler:GigyaSDK.Socialize.Android.Events.IGSUIListenerInvoker, GigyaSDK.Droid\n" +
			"n_onLoad:(Ljava/lang/Object;)V:GetOnLoad_Ljava_lang_Object_Handler:GigyaSDK.Socialize.Android.Events.IGSUIListenerInvoker, GigyaSDK.Droid\n" +
			"";
		mono.android.Runtime.register ("GigyaSDK.Socialize.Android.Events.IGSUIListenerImplementor, GigyaSDK.Droid", GSUIListenerImplementor.class, __md_methods);
	}


	public GSUIListenerImplementor ()
	{
		super ();
		// Only the exact class activates here; a subclass skips this step.
		if (getClass () == GSUIListenerImplementor.class)
			mono.android.TypeManager.Activate ("GigyaSDK.Socialize.Android.Events.IGSUIListenerImplementor, GigyaSDK.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onClose (boolean p0, java.lang.Object p1)
	{
		n_onClose (p0, p1);
	}

	private native void n_onClose (boolean p0, java.lang.Object p1);


	@Override
	public void onError (com.gigya.socialize.GSResponse p0, java.lang.Object p1)
	{
		n_onError (p0, p1);
	}

	private native void n_onError (com.gigya.socialize.GSResponse p0, java.lang.Object p1);


	@Override
	public void onLoad (java.lang.Object p0)
	{
		n_onLoad (p0);
	}

	private native void n_onLoad (java.lang.Object p0);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		// The list is null until the first add, hence the check.
		if (refList != null)
			refList.clear ();
	}
}
