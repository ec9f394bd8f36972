/*
 * Android-side view class for a camera preview renderer whose behaviour lives in managed code. It
 * extends the platform's generic view renderer and declares no native overrides, so the static
 * block only binds the class to its managed type. Each of the three standard view constructors
 * calls the matching superclass constructor and then activates the managed peer with the same
 * arguments.
 */
package evnora;

public class CameraPreviewRenderer
	extends crc643f46942d9dd1fff9.ViewRenderer_2
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("TJX.Mobile.Common.Droid.CustomControls.CameraPreviewRenderer, TJX.Mobile.Common.Droid", CameraPreviewRenderer.class, __md_methods);
	}


	public CameraPreviewRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		// The signature string lists the managed parameter types in order, separated by colons,
		// and must line up with the Object array passed after it.
		if (getClass () == CameraPreviewRenderer.class)
			mono.android.TypeManager.Activate ("TJX.Mobile.Common.Droid.CustomControls.CameraPreviewRenderer, TJX.Mobile.Common.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyle });
	}


	public CameraPreviewRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == CameraPreviewRenderer.class)
			mono.android.TypeManager.Activate ("TJX.Mobile.Common.Droid.CustomControls.CameraPreviewRenderer, TJX.Mobile.Common.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public CameraPreviewRenderer (android.content.Context context)
	{
		super (context);
		if (getClass () == CameraPreviewRenderer.class)
			mono.android.TypeManager.Activate ("TJX.Mobile.Common.Droid.CustomControls.CameraPreviewRenderer, TJX.Mobile.Common.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}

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
