/*
 * Java peer that carries permission-request results into managed code. After the static block
 * registers the type and its one native method, onAndroidPermissionsResult passes both arrays on
 * to the native method. refList retains objects added by the runtime until cleared.
 */
package mono.com.gigya.socialize.android.event;

public class GSAndroidPermissionListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.gigya.socialize.android.event.GSAndroidPermissionListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onAndroidPermissionsResult:([Ljava/lang/String;[I)V:GetOnAndroidPermissionsResult_arrayLjava_lang_String_arrayIHandler:GigyaSDK.Socialize.Android.Events.IGSAndroidPermissionListenerInvoker, GigyaSDK.Droid\n" +
			"";
		mono.android.Runtime.register ("GigyaSDK.Socialize.Android.Events.IGSAndroidPermissionListenerImplementor, GigyaSDK.Droid", GSAndroidPermissionListenerImplementor.class, __md_methods);
	}

	public GSAndroidPermissionListenerImplementor ()
	{
		super ();
		// Activation runs only when the runtime class is exactly this one, with an empty signature
		// and no arguments.
		if (getClass () == GSAndroidPermissionListenerImplementor.class)
			mono.android.TypeManager.Activate ("GigyaSDK.Socialize.Android.Events.IGSAndroidPermissionListenerImplementor, GigyaSDK.Droid", "", this, new java.lang.Object[] {  });
	}

	/**
	 * Both arrays are handed on as the same references, not copied here; the native side receives
	 * whatever lengths the caller supplied.
	 */
	public void onAndroidPermissionsResult (java.lang.String[] p0, int[] p1)
	{
		n_onAndroidPermissionsResult (p0, p1);
	}

	private native void n_onAndroidPermissionsResult (java.lang.String[] p0, int[] p1);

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
