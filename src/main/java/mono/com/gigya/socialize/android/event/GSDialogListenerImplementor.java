/*
 * Java peer for a dialog-dismiss callback. The static registration links onDismiss to its managed
 * handler. Each call forwards the flag and GSObject to the native n_onDismiss. refList keeps
 * runtime-added objects reachable until cleared.
 */
package mono.com.gigya.socialize.android.event;

public class GSDialogListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.gigya.socialize.android.event.GSDialogListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onDismiss:(ZLcom/gigya/socialize/GSObject;)V:GetOnDismiss_ZLcom_gigya_socialize_GSObject_Handler:GigyaSDK.Socialize.Android.Events.IGSDialogListenerInvoker, GigyaSDK.Droid\n" +
			"";
		mono.android.Runtime.register ("GigyaSDK.Socialize.Android.Events.IGSDialogListenerImplementor, GigyaSDK.Droid", GSDialogListenerImplementor.class, __md_methods);
	}

	public GSDialogListenerImplementor ()
	{
		super ();
		// Only an instance of this exact class, not of a subclass, activates the managed peer here,
		// with no arguments.
		if (getClass () == GSDialogListenerImplementor.class)
			mono.android.TypeManager.Activate ("GigyaSDK.Socialize.Android.Events.IGSDialogListenerImplementor, GigyaSDK.Droid", "", this, new java.lang.Object[] {  });
	}

	/**
	 * The boolean travels as the Z entry in the registered signature, so the signature string and
	 * this parameter list must change together.
	 */
	public void onDismiss (boolean p0, com.gigya.socialize.GSObject p1)
	{
		n_onDismiss (p0, p1);
	}

	private native void n_onDismiss (boolean p0, com.gigya.socialize.GSObject p1);

	/**
	 * Null until the first monodroidAddReference call.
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
		if (refList != null)
			refList.clear ();
	}
}
