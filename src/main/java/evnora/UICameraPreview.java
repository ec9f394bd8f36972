/*
 * A ViewGroup that also listens to a TextureView's surface, with all layout and surface handling
 * done in managed code. Loading the class registers five native methods: one for onLayout and four
 * for the SurfaceTextureListener callbacks. Each public override only forwards its arguments to
 * its n_ counterpart and returns whatever that gives back. The constructors activate the managed
 * peer that those native calls reach.
 */
package evnora;

public class UICameraPreview
	extends android.view.ViewGroup
	implements
		mono.android.IGCUserPeer,
		android.view.TextureView.SurfaceTextureListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// The first entry has no invoker type because onLayout is overridden from ViewGroup. The
		// other four name the listener interface's invoker, which supplies their handlers.
		__md_methods = 
			"n_onLayout:(ZIIII)V:GetOnLayout_ZIIIIHandler\n" +
			"n_onSurfaceTextureAvailable:(Landroid/graphics/SurfaceTexture;II)V:GetOnSurfaceTextureAvailable_Landroid_graphics_SurfaceTexture_IIHandler:Android.Views.TextureView/ISurfaceTextureListenerInvoker, Mono.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null\n" +
			"n_onSurfaceTextureDestroyed:(Landroid/graphics/SurfaceTexture;)Z:GetOnSurfaceTextureDestroyed_Landroid_graphics_SurfaceTexture_Handler:Android.Views.TextureView/ISurfaceTextureListenerInvoker, Mono.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null\n" +
			"n_onSurfaceTextureSizeChanged:(Landroid/graphics/SurfaceTexture;II)V:GetOnSurfaceTextureSizeChanged_Landroid_graphics_SurfaceTexture_IIHandler:Android.Views.TextureView/ISurfaceTextureListenerInvoker, Mono.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null\n" +
			"n_onSurfaceTextureUpdated:(Landroid/graphics/SurfaceTexture;)V:GetOnSurfaceTextureUpdated_Landroid_graphics_SurfaceTexture_Handler:Android.Views.TextureView/ISurfaceTextureListenerInvoker, Mono.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null\n" +
			"";
		mono.android.Runtime.register ("TJX.Mobile.Common.Droid.CustomControls.UICameraPreview, TJX.Mobile.Common.Droid", UICameraPreview.class, __md_methods);
	}


	public UICameraPreview (android.content.Context context)
	{
		super (context);
		if (getClass () == UICameraPreview.class)
			mono.android.TypeManager.Activate ("TJX.Mobile.Common.Droid.CustomControls.UICameraPreview, TJX.Mobile.Common.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	public UICameraPreview (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == UICameraPreview.class)
			mono.android.TypeManager.Activate ("TJX.Mobile.Common.Droid.CustomControls.UICameraPreview, TJX.Mobile.Common.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public UICameraPreview (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		if (getClass () == UICameraPreview.class)
			mono.android.TypeManager.Activate ("TJX.Mobile.Common.Droid.CustomControls.UICameraPreview, TJX.Mobile.Common.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyle });
	}


	/**
	 * ViewGroup declares onLayout abstract, so this class must override it. Positioning of any
	 * children within left, top, right and bottom is left entirely to the managed handler.
	 */
	public void onLayout (boolean changed, int left, int top, int right, int bottom)
	{
		n_onLayout (changed, left, top, right, bottom);
	}

	private native void n_onLayout (boolean changed, int left, int top, int right, int bottom);


	/**
	 * The TextureView calls this once its SurfaceTexture is ready, passing the surface size in
	 * pixels as width and height.
	 */
	public void onSurfaceTextureAvailable (android.graphics.SurfaceTexture surface, int width, int height)
	{
		n_onSurfaceTextureAvailable (surface, width, height);
	}

	private native void n_onSurfaceTextureAvailable (android.graphics.SurfaceTexture surface, int width, int height);


	/**
	 * The returned boolean follows the listener contract. True lets the TextureView release the
	 * SurfaceTexture after this call, while false leaves releasing it to the managed code.
	 */
	public boolean onSurfaceTextureDestroyed (android.graphics.SurfaceTexture surface)
	{
		return n_onSurfaceTextureDestroyed (surface);
	}

	private native boolean n_onSurfaceTextureDestroyed (android.graphics.SurfaceTexture surface);


	public void onSurfaceTextureSizeChanged (android.graphics.SurfaceTexture surface, int width, int height)
	{
		n_onSurfaceTextureSizeChanged (surface, width, height);
	}

	private native void n_onSurfaceTextureSizeChanged (android.graphics.SurfaceTexture surface, int width, int height);


	/**
	 * This runs each time the texture receives a new frame, so whatever the managed handler does
	 * here is repeated on every frame.
	 */
	public void onSurfaceTextureUpdated (android.graphics.SurfaceTexture surface)
	{
		n_onSurfaceTextureUpdated (surface);
	}

	private native void n_onSurfaceTextureUpdated (android.graphics.SurfaceTexture surface);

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
