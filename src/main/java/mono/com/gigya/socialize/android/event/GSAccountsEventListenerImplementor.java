/*
 * Java peer that routes account login and logout callbacks into managed code. The static block
 * registers the managed implementor type and two native methods before any instance exists.
 * onLogin and onLogout each forward their parameters unchanged to the matching native n_ method.
 * refList holds runtime-supplied references alive for the peer's lifetime or until
 * monodroidClearReferences runs.
 */
package mono.com.gigya.socialize.android.event;

public class GSAccountsEventListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.gigya.socialize.android.event.GSAccountsEventListener
{
	public static final String __md_methods;
	static {
		// Two entries, one per callback: onLogin takes a GSObject and an Object, and onLogout
		// takes a single Object.
		__md_methods = 
			"n_onLogin:(Lcom/gigya/socialize/GSObject;Ljava/lang/Object;)V:GetOnLogin_Lcom_gigya_socialize_GSObject_Ljava_lang_Object_Handler:GigyaSDK.Socialize.Android.Events.IGSAccountsEventListenerInvoker, GigyaSDK.Droid\n" +
			"n_onLogout:(Ljava/lang/Object;)V:GetOnLogout_Ljava_lang_Object_Handler:GigyaSDK.Socialize.Android.Events.IGSAccountsEventListenerInvoker, GigyaSDK.Droid\n" +
			"";
		mono.android.Runtime.register ("GigyaSDK.Socialize.Android.Events.IGSAccountsEventListenerImplementor, GigyaSDK.Droid", GSAccountsEventListenerImplementor.class, __md_methods);
	}

	public GSAccountsEventListenerImplementor ()
	{
		super ();
		// Only an instance of this exact class, not of a subclass, activates the managed peer here,
		// with an empty signature and an empty argument array.
		if (getClass () == GSAccountsEventListenerImplementor.class)
			mono.android.TypeManager.Activate ("GigyaSDK.Socialize.Android.Events.IGSAccountsEventListenerImplementor, GigyaSDK.Droid", "", this, new java.lang.Object[] {  });
	}

	public void onLogin (com.gigya.socialize.GSObject p0, java.lang.Object p1)
	{
		n_onLogin (p0, p1);
	}

	private native void n_onLogin (com.gigya.socialize.GSObject p0, java.lang.Object p1);

	public void onLogout (java.lang.Object p0)
	{
		n_onLogout (p0);
	}

	private native void n_onLogout (java.lang.Object p0);

	private java.util.ArrayList refList;
	/**
	 * Duplicates are kept, since an ArrayList adds each object again on every call.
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
