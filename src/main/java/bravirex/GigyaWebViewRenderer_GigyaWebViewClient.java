/*
 * Android WebViewClient whose callbacks are all handed to managed code. Each public override calls
 * a native n_ method with the same arguments. For the three overrides that return a value, that
 * value goes back to WebView unchanged. The static initializer registers the class and its
 * eleven-entry method table with the Mono runtime, so registration comes before any constructor or
 * callback. Constructors activate the managed peer, and refList keeps Java objects reachable for
 * the runtime.
 */
package bravirex;

public class GigyaWebViewRenderer_GigyaWebViewClient
	extends android.webkit.WebViewClient
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry is "native name:JNI signature:handler getter", ending in a newline. For
		// example, the first entry maps n_onPageFinished, which takes a WebView and a String and
		// returns void (V), to GetOnPageFinished_..._Handler. The trailing empty string only
		// closes the concatenation.
		__md_methods = 
			"n_onPageFinished:(Landroid/webkit/WebView;Ljava/lang/String;)V:GetOnPageFinished_Landroid_webkit_WebView_Ljava_lang_String_Handler\n" +
			"n_shouldOverrideUrlLoading:(Landroid/webkit/WebView;Landroid/webkit/WebResourceRequest;)Z:GetShouldOverrideUrlLoading_Landroid_webkit_WebView_Landroid_webkit_WebResourceRequest_Handler\n" +
			"n_onReceivedHttpAuthRequest:(Landroid/webkit/WebView;Landroid/webkit/HttpAuthHandler;Ljava/lang/String;Ljava/lang/String;)V:GetOnReceivedHttpAuthRequest_Landroid_webkit_WebView_Landroid_webkit_HttpAuthHandler_Ljava_lang_String_Ljava_lang_String_Handler\n" +
			"n_onPageStarted:(Landroid/webkit/WebView;Ljava/lang/String;Landroid/graphics/Bitmap;)V:GetOnPageStarted_Landroid_webkit_WebView_Ljava_lang_String_Landroid_graphics_Bitmap_Handler\n" +
			"n_onPageCommitVisible:(Landroid/webkit/WebView;Ljava/lang/String;)V:GetOnPageCommitVisible_Landroid_webkit_WebView_Ljava_lang_String_Handler\n" +
			"n_onFormResubmission:(Landroid/webkit/WebView;Landroid/os/Message;Landroid/os/Message;)V:GetOnFormResubmission_Landroid_webkit_WebView_Landroid_os_Message_Landroid_os_Message_Handler\n" +
			"n_shouldOverrideKeyEvent:(Landroid/webkit/WebView;Landroid/view/KeyEvent;)Z:GetShouldOverrideKeyEvent_Landroid_webkit_WebView_Landroid_view_KeyEvent_Handler\n" +
			"n_shouldInterceptRequest:(Landroid/webkit/WebView;Landroid/webkit/WebResourceRequest;)Landroid/webkit/WebResourceResponse;:GetShouldInterceptRequest_Landroid_webkit_WebView_Landroid_webkit_WebResourceRequest_Handler\n" +
			"n_onLoadResource:(Landroid/webkit/WebView;Ljava/lang/String;)V:GetOnLoadResource_Landroid_webkit_WebView_Ljava_lang_String_Handler\n" +
			"n_onReceivedLoginRequest:(Landroid/webkit/WebView;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V:GetOnReceivedLoginRequest_Landroid_webkit_WebView_Ljava_lang_String_Ljava_lang_String_Ljava_lang_String_Handler\n" +
			"n_onReceivedError:(Landroid/webkit/WebView;Landroid/webkit/WebResourceRequest;Landroid/webkit/WebResourceError;)V:GetOnReceivedError_Landroid_webkit_WebView_Landroid_webkit_WebResourceRequest_Landroid_webkit_WebResourceError_Handler\n" +
			"";
		mono.android.Runtime.register ("TJX.Mobile.Common.Droid.Renderers.GigyaWebViewRenderer+GigyaWebViewClient, TJX.Mobile.Common.Droid", GigyaWebViewRenderer_GigyaWebViewClient.class, __md_methods);
	}


	public GigyaWebViewRenderer_GigyaWebViewClient ()
	{
		super ();
		// This is no-argument activation: the empty signature string matches the empty argument
		// array. Java subclasses skip it.
		if (getClass () == GigyaWebViewRenderer_GigyaWebViewClient.class) {
			mono.android.TypeManager.Activate ("TJX.Mobile.Common.Droid.Renderers.GigyaWebViewRenderer+GigyaWebViewClient, TJX.Mobile.Common.Droid", "", this, new java.lang.Object[] {  });
		}
	}


	public GigyaWebViewRenderer_GigyaWebViewClient (android.webkit.WebViewClient client, crc643f46942d9dd1fff9.WebViewRenderer renderer)
	{
		// The Java base is built with no arguments; client and renderer reach only the managed
		// peer.
		super ();
		if (getClass () == GigyaWebViewRenderer_GigyaWebViewClient.class) {
			// The signature names two managed types, colon-separated, in argument order: first the
			// client, then the renderer.
			mono.android.TypeManager.Activate ("TJX.Mobile.Common.Droid.Renderers.GigyaWebViewRenderer+GigyaWebViewClient, TJX.Mobile.Common.Droid", "Android.Webkit.WebViewClient, Mono.Android:Xamarin.Forms.Platform.Android.WebViewRenderer, Xamarin.Forms.Platform.Android", this, new java.lang.Object[] { client, renderer });
		}
	}


	public void onPageFinished (android.webkit.WebView view, java.lang.String url)
	{
		n_onPageFinished (view, url);
	}

	private native void n_onPageFinished (android.webkit.WebView view, java.lang.String url);


	/**
	 * Returning true stops WebView from loading the URL itself, and false lets the load go ahead.
	 * The managed side alone decides which.
	 */
	public boolean shouldOverrideUrlLoading (android.webkit.WebView view, android.webkit.WebResourceRequest request)
	{
		return n_shouldOverrideUrlLoading (view, request);
	}

	private native boolean n_shouldOverrideUrlLoading (android.webkit.WebView view, android.webkit.WebResourceRequest request);


	public void onReceivedHttpAuthRequest (android.webkit.WebView view, android.webkit.HttpAuthHandler handler, java.lang.String host, java.lang.String realm)
	{
		n_onReceivedHttpAuthRequest (view, handler, host, realm);
	}

	private native void n_onReceivedHttpAuthRequest (android.webkit.WebView view, android.webkit.HttpAuthHandler handler, java.lang.String host, java.lang.String realm);


	public void onPageStarted (android.webkit.WebView view, java.lang.String url, android.graphics.Bitmap favicon)
	{
		n_onPageStarted (view, url, favicon);
	}

	private native void n_onPageStarted (android.webkit.WebView view, java.lang.String url, android.graphics.Bitmap favicon);


	public void onPageCommitVisible (android.webkit.WebView view, java.lang.String url)
	{
		n_onPageCommitVisible (view, url);
	}

	private native void n_onPageCommitVisible (android.webkit.WebView view, java.lang.String url);


	public void onFormResubmission (android.webkit.WebView view, android.os.Message dontResend, android.os.Message resend)
	{
		n_onFormResubmission (view, dontResend, resend);
	}

	private native void n_onFormResubmission (android.webkit.WebView view, android.os.Message dontResend, android.os.Message resend);


	/**
	 * Returning true means the managed side has consumed the key event, so WebView does not handle
	 * it.
	 */
	public boolean shouldOverrideKeyEvent (android.webkit.WebView view, android.view.KeyEvent event)
	{
		return n_shouldOverrideKeyEvent (view, event);
	}

	private native boolean n_shouldOverrideKeyEvent (android.webkit.WebView view, android.view.KeyEvent event);


	/**
	 * A null result lets WebView fetch the resource normally. A non-null response is served in its
	 * place.
	 */
	public android.webkit.WebResourceResponse shouldInterceptRequest (android.webkit.WebView view, android.webkit.WebResourceRequest request)
	{
		return n_shouldInterceptRequest (view, request);
	}

	private native android.webkit.WebResourceResponse n_shouldInterceptRequest (android.webkit.WebView view, android.webkit.WebResourceRequest request);


	public void onLoadResource (android.webkit.WebView view, java.lang.String url)
	{
		n_onLoadResource (view, url);
	}

	private native void n_onLoadResource (android.webkit.WebView view, java.lang.String url);


	public void onReceivedLoginRequest (android.webkit.WebView view, java.lang.String realm, java.lang.String account, java.lang.String args)
	{
		n_onReceivedLoginRequest (view, realm, account, args);
	}

	private native void n_onReceivedLoginRequest (android.webkit.WebView view, java.lang.String realm, java.lang.String account, java.lang.String args);


	/**
	 * Only the request-based overload is routed to managed code. The older (int, String, String)
	 * form keeps the base class behaviour.
	 */
	public void onReceivedError (android.webkit.WebView view, android.webkit.WebResourceRequest request, android.webkit.WebResourceError error)
	{
		n_onReceivedError (view, request, error);
	}

	private native void n_onReceivedError (android.webkit.WebView view, android.webkit.WebResourceRequest request, android.webkit.WebResourceError error);

	/**
	 * The list is created on first add. Entries are kept in insertion order, duplicates included,
	 * until cleared.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Empties the list but keeps it allocated, and does nothing if no reference was ever added.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
