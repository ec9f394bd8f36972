/*
 * Java peer for a managed button renderer, registered with the mono.android runtime by its managed
 * type name. Unlike the page renderers, it overrides no view methods in Java, so drawing and
 * layout stay with the base ButtonRenderer unless the managed side changes them. Each constructor
 * calls the matching base constructor and then activates the managed object.
 */
package ralrefen;

public class CustomFontButtonRenderer
	extends crc643f46942d9dd1fff9.ButtonRenderer
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("TJX.Mobile.Common.Droid.CustomFontButtonRenderer, TJX.Mobile.Common.Droid", CustomFontButtonRenderer.class, __md_methods);
	}


	public CustomFontButtonRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
		// Activation is skipped for subclasses, so it happens only when this exact class is
		// constructed.
		if (getClass () == CustomFontButtonRenderer.class)
			mono.android.TypeManager.Activate ("TJX.Mobile.Common.Droid.CustomFontButtonRenderer, TJX.Mobile.Common.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyleAttr });
	}

	public CustomFontButtonRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == CustomFontButtonRenderer.class)
			mono.android.TypeManager.Activate ("TJX.Mobile.Common.Droid.CustomFontButtonRenderer, TJX.Mobile.Common.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}

	public CustomFontButtonRenderer (android.content.Context context)
	{
		super (context);
		if (getClass () == CustomFontButtonRenderer.class)
			mono.android.TypeManager.Activate ("TJX.Mobile.Common.Droid.CustomFontButtonRenderer, TJX.Mobile.Common.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}

	/**
	 * Lazily created; a null list means no reference has been added yet, and clearing leaves it
	 * allocated.
	 */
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
