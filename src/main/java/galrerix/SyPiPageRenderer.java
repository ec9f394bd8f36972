/*
 * Java peer for a managed page renderer, run through the mono.android runtime. Registration in the
 * static block ties the class to its managed type and binds n_onLayout by name. Constructors
 * forward to the base renderer first, then activate the managed object. From then on, layout calls
 * go straight to native code, and monodroidAddReference and monodroidClearReferences manage a list
 * of held references.
 */
package galrerix;

public class SyPiPageRenderer
	extends crc643f46942d9dd1fff9.PageRenderer
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onLayout:(ZIIII)V:GetOnLayout_ZIIIIHandler\n" +
			"";
		// Registration happens once, when the class is initialized, so the native binding exists
		// before any constructor or onLayout call can run.
		mono.android.Runtime.register ("TJX.US.TJMaxx.Droid.Renderers.SyPiPageRenderer, TJX.US.TJMaxx.Droid", SyPiPageRenderer.class, __md_methods);
	}


	public SyPiPageRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
		// The parameter-type string lists the managed types in the same order as the argument
		// array passed after this.
		if (getClass () == SyPiPageRenderer.class)
			mono.android.TypeManager.Activate ("TJX.US.TJMaxx.Droid.Renderers.SyPiPageRenderer, TJX.US.TJMaxx.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyleAttr });
	}

	public SyPiPageRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == SyPiPageRenderer.class)
			mono.android.TypeManager.Activate ("TJX.US.TJMaxx.Droid.Renderers.SyPiPageRenderer, TJX.US.TJMaxx.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}

	public SyPiPageRenderer (android.content.Context context)
	{
		super (context);
		if (getClass () == SyPiPageRenderer.class)
			mono.android.TypeManager.Activate ("TJX.US.TJMaxx.Droid.Renderers.SyPiPageRenderer, TJX.US.TJMaxx.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	@Override
	public void onLayout (boolean changed, int left, int top, int right, int bottom)
	{
		// The super implementation is not called here, so the managed handler alone decides how
		// children are laid out.
		n_onLayout (changed, left, top, right, bottom);
	}

	private native void n_onLayout (boolean changed, int left, int top, int right, int bottom);

	/**
	 * Holding an object in this list keeps it strongly reachable from the peer until
	 * monodroidClearReferences runs.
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
