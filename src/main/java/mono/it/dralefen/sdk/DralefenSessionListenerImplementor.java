/*
 * Forwards session events from Java to a managed listener: a barcode detection result and the
 * start and finish of a search task. Each public method passes the session and second argument
 * unchanged to a private native method that the static block registers at class initialization.
 * Those bindings therefore exist before the constructor activates the managed peer.
 */
package mono.it.dralefen.sdk;

public class DralefenSessionListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		it.dralefen.sdk.DralefenSessionListener
{
	public static final String __md_methods;
	static {
		// Entries follow the layout name:JNI signature:handler getter:managed type and assembly.
		// The $ in the detection signature marks a nested class, written with a dot in the Java
		// declarations below.
		__md_methods = 
			"n_didPerformDetection:(Lit/dralefen/sdk/DralefenSession;Lit/dralefen/sdk/DralefenDetectionDescriptor$DralefenBarcodeDetectionDescriptor;)V:GetDidPerformDetection_Lit_dralefen_sdk_DralefenSession_Lit_dralefen_sdk_DralefenDetectionDescriptor_DralefenBarcodeDetectionDescriptor_Handler:DralefenSDK.IDralefenSessionListenerInvoker, Xamarin.Android.Dralefen\n" +
			"n_onSessionDidFinishSearchTask:(Lit/dralefen/sdk/DralefenSession;Lit/dralefen/sdk/DralefenSearchTask;)V:GetOnSessionDidFinishSearchTask_Lit_dralefen_sdk_DralefenSession_Lit_dralefen_sdk_DralefenSearchTask_Handler:DralefenSDK.IDralefenSessionListenerInvoker, Xamarin.Android.Dralefen\n" +
			"n_onSessionWillStartSearchTask:(Lit/dralefen/sdk/DralefenSession;Lit/dralefen/sdk/DralefenSearchTask;)V:GetOnSessionWillStartSearchTask_Lit_dralefen_sdk_DralefenSession_Lit_dralefen_sdk_DralefenSearchTask_Handler:DralefenSDK.IDralefenSessionListenerInvoker, Xamarin.Android.Dralefen\n" +
			"";
		mono.android.Runtime.register ("DralefenSDK.IDralefenSessionListenerImplementor, Xamarin.Android.Dralefen", DralefenSessionListenerImplementor.class, __md_methods);
	}


	public DralefenSessionListenerImplementor ()
	{
		super ();
		// Only an instance of exactly this class activates the managed peer here. A subclass
		// instance skips the call.
		if (getClass () == DralefenSessionListenerImplementor.class)
			mono.android.TypeManager.Activate ("DralefenSDK.IDralefenSessionListenerImplementor, Xamarin.Android.Dralefen", "", this, new java.lang.Object[] {  });
	}


	public void didPerformDetection (it.dralefen.sdk.DralefenSession p0, it.dralefen.sdk.DralefenDetectionDescriptor.DralefenBarcodeDetectionDescriptor p1)
	{
		n_didPerformDetection (p0, p1);
	}

	private native void n_didPerformDetection (it.dralefen.sdk.DralefenSession p0, it.dralefen.sdk.DralefenDetectionDescriptor.DralefenBarcodeDetectionDescriptor p1);


	public void onSessionDidFinishSearchTask (it.dralefen.sdk.DralefenSession p0, it.dralefen.sdk.DralefenSearchTask p1)
	{
		n_onSessionDidFinishSearchTask (p0, p1);
	}

	private native void n_onSessionDidFinishSearchTask (it.dralefen.sdk.DralefenSession p0, it.dralefen.sdk.DralefenSearchTask p1);


	/**
	 * Called before a search task starts, while onSessionDidFinishSearchTask covers its end. The
	 * wrapper itself enforces no order between the two.
	 */
	public void onSessionWillStartSearchTask (it.dralefen.sdk.DralefenSession p0, it.dralefen.sdk.DralefenSearchTask p1)
	{
		n_onSessionWillStartSearchTask (p0, p1);
	}

	private native void n_onSessionWillStartSearchTask (it.dralefen.sdk.DralefenSession p0, it.dralefen.sdk.DralefenSearchTask p1);

	private java.util.ArrayList refList;
	/**
	 * Creates the list lazily on the first add. Duplicates and null are kept, since ArrayList
	 * accepts both, and clearing leaves the list allocated.
	 */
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
