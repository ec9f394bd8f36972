/*
 * Java peer that forwards plugin fragment lifecycle callbacks into managed code. The static block
 * registers three native methods under the managed implementor type. onError, onEvent and onLoad
 * all take a GSPluginFragment and a GSObject and pass both unchanged to their native counterparts.
 * refList holds objects added by the runtime until monodroidClearReferences clears them.
 */
package mono.com.gigya.socialize.android.event;

public class GSPluginListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.gigya.socialize.android.event.GSPluginListener
{
	public static final String __md_methods;
	static {
		// The three entries share one argument shape, GSPluginFragment then GSObject, returning
		// void. They differ only in method and handler name.
		__md_methods = 
			"n_onError:(Lcom/gigya/socialize/android/GSPluginFragment;Lcom/gigya/socialize/GSObject;)V:GetOnError_Lcom_gigya_socialize_android_GSPluginFragment_Lcom_gigya_socialize_GSObject_Handler:GigyaSDK.Socialize.Android.Events.IGSPluginListenerInvoker, GigyaSDK.Droid\n" +
			"n_onEvent:(Lcom/gigya/socialize/android/GSPluginFragment;Lcom/gigya/socialize/GSObject;)V:GetOnEvent_Lcom_gigya_socialize_android_GSPluginFragment_Lcom_gigya_socialize_GSObject_Handler:GigyaSDK.Socialize.Android.Events.IGSPluginListenerInvoker, GigyaSDK.Droid\n" +
			"n_onLoad:(Lcom/gigya/socialize/android/GSPluginFragment;Lcom/gigya/socialize/GSObject;)V:GetOnLoad_Lcom_gigya_socialize_android_GSPluginFragment_Lcom_gigya_socialize_GSObject_Handler:GigyaSDK.Socialize.Android.Events.IGSPluginListenerInvoker, GigyaSDK.Droid\n" +
			"";
		mono.android.Runtime.register ("GigyaSDK.Socialize.Android.Events.IGSPluginListenerImplementor, GigyaSDK.Droid", GSPluginListenerImplementor.class, __md_methods);
	}

	public GSPluginListenerImplementor ()
	{
		super ();
		// Only an instance of this exact class, not of a subclass, activates the managed peer here,
		// with no constructor arguments.
		if (getClass () == GSPluginListenerImplementor.class)
			mono.android.TypeManager.Activate ("GigyaSDK.Socialize.Android.Events.IGSPluginListenerImplementor, GigyaSDK.Droid", "", this, new java.lang.Object[] {  });
	}

	/**
	 * Whatever the native side does with the fragment and error data is decided in managed code.
	 * This method only relays them.
	 */
	public void onError (com.gigya.socialize.android.GSPluginFragment p0, com.gigya.socialize.GSObject p1)
	{
		n_onError (p0, p1);
	}

	private native void n_onError (com.gigya.socialize.android.GSPluginFragment p0, com.gigya.socialize.GSObject p1);

	public void onEvent (com.gigya.socialize.android.GSPluginFragment p0, com.gigya.socialize.GSObject p1)
	{
		n_onEvent (p0, p1);
	}

	private native void n_onEvent (com.gigya.socialize.android.GSPluginFragment p0, com.gigya.socialize.GSObject p1);

	public void onLoad (com.gigya.socialize.android.GSPluginFragment p0, com.gigya.socialize.GSObject p1)
	{
		n_onLoad (p0, p1);
	}

	private native void n_onLoad (com.gigya.socialize.android.GSPluginFragment p0, com.gigya.socialize.GSObject p1);

	private java.util.ArrayList refList;
	/**
	 * The reference is held in a plain ArrayList with no synchronization, and the list is created
	 * on first use.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * A call before any add finds refList null and returns without creating it.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
