/*
 * Activity subclass whose behavior lives in its registered managed type. The method table is
 * empty, so no Activity callback is routed to native code from here and inherited Java methods
 * keep their behavior. The constructor only activates the managed peer.
 */
package mirotra;

public class OpenAppService
	extends android.app.Activity
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("TJX.Mobile.Common.Droid.Services.OpenAppService, TJX.Mobile.Common.Droid", OpenAppService.class, __md_methods);
	}


	public OpenAppService ()
	{
		super ();
		if (getClass () == OpenAppService.class)
			mono.android.TypeManager.Activate ("TJX.Mobile.Common.Droid.Services.OpenAppService, TJX.Mobile.Common.Droid", "", this, new java.lang.Object[] {  });
	}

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
