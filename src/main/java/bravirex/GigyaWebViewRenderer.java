/*
 * Java peer for a managed web view renderer. The static block registers the class with the Mono
 * runtime, and each constructor builds the Java base view and then, for exact instances only,
 * creates the managed object. The method table is empty, so no Java method calls back into managed
 * code.
 */
package bravirex;

public class GigyaWebViewRenderer
	extends crc643f46942d9dd1fff9.WebViewRenderer
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("TJX.Mobile.Common.Droid.Renderers.GigyaWebViewRenderer, TJX.Mobile.Common.Droid", GigyaWebViewRenderer.class, __md_methods);
	}


	public GigyaWebViewRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		// Java subclasses skip this step. The signature string lists the managed parameter types,
		// colon-separated, in the same order as the argument array.
		if (getClass () == GigyaWebViewRenderer.class) {
			mono.android.TypeManager.Activate ("TJX.Mobile.Common.Droid.Renderers.GigyaWebViewRenderer, TJX.Mobile.Common.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyle });
		}
	}


	public GigyaWebViewRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == GigyaWebViewRenderer.class) {
			mono.android.TypeManager.Activate ("TJX.Mobile.Common.Droid.Renderers.GigyaWebViewRenderer, TJX.Mobile.Common.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
		}
	}


	public GigyaWebViewRenderer (android.content.Context context)
	{
		super (context);
		if (getClass () == GigyaWebViewRenderer.class) {
			mono.android.TypeManager.Activate ("TJX.Mobile.Common.Droid.Renderers.GigyaWebViewRenderer, TJX.Mobile.Common.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
		}
	}

	/**
	 * Holds strong references added by the runtime, so those objects stay reachable while this
	 * view is.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on first add, so it stays null if nothing is ever added.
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
