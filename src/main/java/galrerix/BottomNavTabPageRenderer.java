/*
 * Connects an Android tabbed page renderer to a managed .NET type through the mono.android
 * runtime. The static block registers the class with a managed type name and a method table. Each
 * constructor then activates the managed counterpart with matching parameter types. onLayout hands
 * every layout pass to a native method bound from that table, and the reference list keeps objects
 * passed in by the runtime reachable.
 */
package galrerix;

public class BottomNavTabPageRenderer
	extends crc64720bb2db43a66fe9.TabbedPageRenderer
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry reads name:JNI signature:handler, and entries end with a newline; (ZIIII)V is
		// a boolean and four ints returning void, matching n_onLayout below.
		__md_methods = 
			"n_onLayout:(ZIIII)V:GetOnLayout_ZIIIIHandler\n" +
			"";
		mono.android.Runtime.register ("TJX.US.TJMaxx.Droid.Renderers.BottomNavTabPageRenderer, TJX.US.TJMaxx.Droid", BottomNavTabPageRenderer.class, __md_methods);
	}


	public BottomNavTabPageRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
		// The exact-class check lets activation run here only for an instance of this type; a
		// subclass instance skips it.
		if (getClass () == BottomNavTabPageRenderer.class)
			mono.android.TypeManager.Activate ("TJX.US.TJMaxx.Droid.Renderers.BottomNavTabPageRenderer, TJX.US.TJMaxx.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyleAttr });
	}

	public BottomNavTabPageRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == BottomNavTabPageRenderer.class)
			mono.android.TypeManager.Activate ("TJX.US.TJMaxx.Droid.Renderers.BottomNavTabPageRenderer, TJX.US.TJMaxx.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}

	public BottomNavTabPageRenderer (android.content.Context context)
	{
		super (context);
		if (getClass () == BottomNavTabPageRenderer.class)
			mono.android.TypeManager.Activate ("TJX.US.TJMaxx.Droid.Renderers.BottomNavTabPageRenderer, TJX.US.TJMaxx.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	@Override
	public void onLayout (boolean changed, int left, int top, int right, int bottom)
	{
		n_onLayout (changed, left, top, right, bottom);
	}

	private native void n_onLayout (boolean changed, int left, int top, int right, int bottom);

	/**
	 * Created lazily on the first added reference; clearing empties it but keeps the list object.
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
