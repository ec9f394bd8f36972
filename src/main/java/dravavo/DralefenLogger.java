/*
 * Lets Java code that expects the SDK's logger interface send error, info and warning messages
 * into a managed .NET implementation. Loading the class registers it with the Mono runtime
 * together with the six native methods listed in __md_methods. Each public e, i or w overload then
 * passes its tag, message and optional throwable straight to its matching native method. The
 * default constructor creates the managed peer, and refList holds Java references for that peer.
 */
package dravavo;

public class DralefenLogger
	implements
		mono.android.IGCUserPeer,
		it.dralefen.sdk.util.DralefenLogger
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-terminated entry gives the native method name, its JNI signature, the
		// managed handler getter and the invoker type that supplies it. The runtime binds these
		// entries to the n_ declarations below, so a signature here must match the Java method it
		// names.
		__md_methods = 
			"n_e:(Ljava/lang/String;Ljava/lang/String;)V:GetE_Ljava_lang_String_Ljava_lang_String_Handler:DralefenSDK.Util.IDralefenLoggerInvoker, Xamarin.Android.Dralefen\n" +
			"n_e:(Ljava/lang/String;Ljava/lang/String;Ljava/lang/Throwable;)V:GetE_Ljava_lang_String_Ljava_lang_String_Ljava_lang_Throwable_Handler:DralefenSDK.Util.IDralefenLoggerInvoker, Xamarin.Android.Dralefen\n" +
			"n_i:(Ljava/lang/String;Ljava/lang/String;)V:GetI_Ljava_lang_String_Ljava_lang_String_Handler:DralefenSDK.Util.IDralefenLoggerInvoker, Xamarin.Android.Dralefen\n" +
			"n_i:(Ljava/lang/String;Ljava/lang/String;Ljava/lang/Throwable;)V:GetI_Ljava_lang_String_Ljava_lang_String_Ljava_lang_Throwable_Handler:DralefenSDK.Util.IDralefenLoggerInvoker, Xamarin.Android.Dralefen\n" +
			"n_w:(Ljava/lang/String;Ljava/lang/String;)V:GetW_Ljava_lang_String_Ljava_lang_String_Handler:DralefenSDK.Util.IDralefenLoggerInvoker, Xamarin.Android.Dralefen\n" +
			"n_w:(Ljava/lang/String;Ljava/lang/String;Ljava/lang/Throwable;)V:GetW_Ljava_lang_String_Ljava_lang_String_Ljava_lang_Throwable_Handler:DralefenSDK.Util.IDralefenLoggerInvoker, Xamarin.Android.Dralefen\n" +
			"";
		mono.android.Runtime.register ("TJX.Mobile.Common.Droid.Services.ImageSearch.DralefenLogger, TJX.Mobile.Common.Droid", DralefenLogger.class, __md_methods);
	}


	public DralefenLogger ()
	{
		super ();
		// The managed peer is activated only when this exact class is instantiated. A Java
		// subclass skips this step so that its own constructor can activate the right managed
		// type.
		if (getClass () == DralefenLogger.class)
			mono.android.TypeManager.Activate ("TJX.Mobile.Common.Droid.Services.ImageSearch.DralefenLogger, TJX.Mobile.Common.Droid", "", this, new java.lang.Object[] {  });
	}


	public void e (java.lang.String tag, java.lang.String message)
	{
		n_e (tag, message);
	}

	private native void n_e (java.lang.String tag, java.lang.String message);


	public void e (java.lang.String tag, java.lang.String message, java.lang.Throwable throwable)
	{
		n_e (tag, message, throwable);
	}

	private native void n_e (java.lang.String tag, java.lang.String message, java.lang.Throwable throwable);


	public void i (java.lang.String tag, java.lang.String message)
	{
		n_i (tag, message);
	}

	private native void n_i (java.lang.String tag, java.lang.String message);


	public void i (java.lang.String tag, java.lang.String message, java.lang.Throwable throwable)
	{
		n_i (tag, message, throwable);
	}

	private native void n_i (java.lang.String tag, java.lang.String message, java.lang.Throwable throwable);


	public void w (java.lang.String tag, java.lang.String message)
	{
		n_w (tag, message);
	}

	private native void n_w (java.lang.String tag, java.lang.String message);


	public void w (java.lang.String tag, java.lang.String message, java.lang.Throwable throwable)
	{
		n_w (tag, message, throwable);
	}

	private native void n_w (java.lang.String tag, java.lang.String message, java.lang.Throwable throwable);

	/**
	 * The list is created lazily on the first add and is later only cleared, never set back to
	 * null, so it stays allocated once the first reference arrives.
	 */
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
