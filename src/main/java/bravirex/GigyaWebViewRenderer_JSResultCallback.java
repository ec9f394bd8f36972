/*
 * Implements the raw ValueCallback interface, so any Object reaching onReceiveValue is passed
 * unchanged to the managed peer through n_onReceiveValue. Registration, activation and refList
 * work as in the other peers.
 */
package bravirex;

public class GigyaWebViewRenderer_JSResultCallback
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		android.webkit.ValueCallback
{
/** @hide */
	public static final String __md_methods;
	static {
		// The fourth field names the managed invoker type for this interface method, because the
		// method is declared on ValueCallback and not on a base class.
		__md_methods = 
			"n_onReceiveValue:(Ljava/lang/Object;)V:GetOnReceiveValue_Ljava_lang_Object_Handler:Android.Webkit.IValueCallbackInvoker, Mono.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null\n" +
			"";
		mono.android.Runtime.register ("TJX.Mobile.Common.Droid.Renderers.GigyaWebViewRenderer+JSResultCallback, TJX.Mobile.Common.Droid", GigyaWebViewRenderer_JSResultCallback.class, __md_methods);
	}


	public GigyaWebViewRenderer_JSResultCallback ()
	{
		super ();
		if (getClass () == GigyaWebViewRenderer_JSResultCallback.class) {
			mono.android.TypeManager.Activate ("TJX.Mobile.Common.Droid.Renderers.GigyaWebViewRenderer+JSResultCallback, TJX.Mobile.Common.Droid", "", this, new java.lang.Object[] {  });
		}
	}


	public void onReceiveValue (java.lang.Object value)
	{
		n_onReceiveValue (value);
	}

	private native void n_onReceiveValue (java.lang.Object value);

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
