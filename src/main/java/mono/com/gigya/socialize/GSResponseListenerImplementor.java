/*
 * Java peer for a response listener. Registration in the static block binds the single native
 * method to the managed invoker. onGSResponse hands its three arguments straight to that native
 * method. refList pins objects the runtime adds until they are cleared.
 */
package mono.com.gigya.socialize;

public class GSResponseListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.gigya.socialize.GSResponseListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onGSResponse:(Ljava/lang/String;Lcom/gigya/socialize/GSResponse;Ljava/lang/Object;)V:GetOnGSResponse_Ljava_lang_String_Lcom_gigya_socialize_GSResponse_Ljava_lang_Object_Handler:GigyaSDK.Socialize.IGSResponseListenerInvoker, GigyaSDK.Droid\n" +
			"";
		mono.android.Runtime.register ("GigyaSDK.Socialize.IGSResponseListenerImplementor, GigyaSDK.Droid", GSResponseListenerImplementor.class, __md_methods);
	}

	public GSResponseListenerImplementor ()
	{
		super ();
		// The exact-class check means a subclass instance does not activate this managed type from
		// here.
		if (getClass () == GSResponseListenerImplementor.class)
			mono.android.TypeManager.Activate ("GigyaSDK.Socialize.IGSResponseListenerImplementor, GigyaSDK.Droid", "", this, new java.lang.Object[] {  });
	}

	public void onGSResponse (java.lang.String p0, com.gigya.socialize.GSResponse p1, java.lang.Object p2)
	{
		n_onGSResponse (p0, p1, p2);
	}

	private native void n_onGSResponse (java.lang.String p0, com.gigya.socialize.GSResponse p1, java.lang.Object p2);

	private java.util.ArrayList refList;
	/**
	 * The list is created lazily on the first add, so clearing a peer that never received a
	 * reference does nothing.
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
