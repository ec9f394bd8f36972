/*
 * Fragment subclass whose dialog creation and resume steps are carried out by a registered managed
 * type. The static block lists two native methods and the constructor activates the managed peer.
 * Both overrides forward straight to native code, so onCreateDialog returns whatever dialog the
 * native side builds.
 */
package cynotix;

public class TJXFingerprintDialogFragment
	extends crc64bdcb4704cc77bd30.FingerprintDialogFragment
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCreateDialog:(Landroid/os/Bundle;)Landroid/app/Dialog;:GetOnCreateDialog_Landroid_os_Bundle_Handler\n" +
			"n_onResume:()V:GetOnResumeHandler\n" +
			"";
		mono.android.Runtime.register ("TJX.US.TJMaxx.Droid.Fragments.TJXFingerprintDialogFragment, TJX.US.TJMaxx.Droid", TJXFingerprintDialogFragment.class, __md_methods);
	}


	public TJXFingerprintDialogFragment ()
	{
		super ();
		// Only an exact instance activates here, so a subclass can skip this and activate the
		// managed type that matches it.
		if (getClass () == TJXFingerprintDialogFragment.class)
			mono.android.TypeManager.Activate ("TJX.US.TJMaxx.Droid.Fragments.TJXFingerprintDialogFragment, TJX.US.TJMaxx.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public android.app.Dialog onCreateDialog (android.os.Bundle bundle)
	{
		return n_onCreateDialog (bundle);
	}

	private native android.app.Dialog n_onCreateDialog (android.os.Bundle bundle);


	@Override
	public void onResume ()
	{
		n_onResume ();
	}

	private native void n_onResume ();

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
