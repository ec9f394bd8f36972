/*
 * Routes a Java response-listener callback to a managed peer object. The static block registers
 * the class under a managed type name with a one-entry method table, and the constructor activates
 * the managed peer. onGSResponse hands each call straight to its native counterpart, and refList
 * pins runtime-supplied objects to this instance.
 */
package belrivia;

public class GSRespnseActionListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.gigya.socialize.GSResponseListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each table line holds the native name, the JNI signature, the handler getter and the
		// invoker type, separated by colons, and the signature must match n_onGSResponse exactly.
		__md_methods = 
			"n_onGSResponse:(Ljava/lang/String;Lcom/gigya/socialize/GSResponse;Ljava/lang/Object;)V:GetOnGSResponse_Ljava_lang_String_Lcom_gigya_socialize_GSResponse_Ljava_lang_Object_Handler:GigyaSDK.Socialize.IGSResponseListenerInvoker, GigyaSDK.Droid\n" +
			"";
		mono.android.Runtime.register ("GigyaSDK.Socialize.GSRespnseActionListener, GigyaSDK.Droid", GSRespnseActionListener.class, __md_methods);
	}


	public GSRespnseActionListener ()
	{
		super ();
		if (getClass () == GSRespnseActionListener.class)
			mono.android.TypeManager.Activate ("GigyaSDK.Socialize.GSRespnseActionListener, GigyaSDK.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onGSResponse (java.lang.String value, com.gigya.socialize.GSResponse response, java.lang.Object context)
	{
		n_onGSResponse (value, response, context);
	}

	private native void n_onGSResponse (java.lang.String value, com.gigya.socialize.GSResponse response, java.lang.Object context);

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
		if (refList != null)
			refList.clear ();
	}
}
