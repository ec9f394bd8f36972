/*
 * Android-side label renderer subclass whose logic lives in managed code. Because __md_methods is
 * empty, it adds no Java overrides and inherits all drawing from its superclass. The static block
 * binds the class to its managed type at load time. Each constructor calls super first and then
 * activates the managed peer, but only for this exact class.
 */
package evnora;

public class TJXLabelRenderer
	extends crc643f46942d9dd1fff9.LabelRenderer
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("TJX.Mobile.Common.Droid.CustomControls.TJXLabelRenderer, TJX.Mobile.Common.Droid", TJXLabelRenderer.class, __md_methods);
	}


	public TJXLabelRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		if (getClass () == TJXLabelRenderer.class)
			mono.android.TypeManager.Activate ("TJX.Mobile.Common.Droid.CustomControls.TJXLabelRenderer, TJX.Mobile.Common.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyle });
	}


	public TJXLabelRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		// This two-argument form is the one layout inflation uses. The managed constructor is
		// chosen by matching the Context and IAttributeSet signature.
		if (getClass () == TJXLabelRenderer.class)
			mono.android.TypeManager.Activate ("TJX.Mobile.Common.Droid.CustomControls.TJXLabelRenderer, TJX.Mobile.Common.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public TJXLabelRenderer (android.content.Context context)
	{
		super (context);
		if (getClass () == TJXLabelRenderer.class)
			mono.android.TypeManager.Activate ("TJX.Mobile.Common.Droid.CustomControls.TJXLabelRenderer, TJX.Mobile.Common.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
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
