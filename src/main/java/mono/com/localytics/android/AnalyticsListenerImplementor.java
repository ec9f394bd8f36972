/*
 * Forwards analytics listener callbacks from Java to a managed peer. The static block registers
 * the native method table with the Mono runtime when the class loads, before any instance exists.
 * The constructor then activates the managed peer, and each interface method passes its arguments
 * unchanged to a matching native n_ method. refList holds objects that are added to this peer so
 * they stay reachable with it.
 */
package mono.com.localytics.android;

public class AnalyticsListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.localytics.android.AnalyticsListener
{
	/**
	 * One entry per line: native name, JNI signature, handler getter, then invoker type and
	 * assembly. Each entry ends in a newline, and the trailing empty string closes the
	 * concatenation.
	 */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_localyticsDidTagEvent:(Ljava/lang/String;Ljava/util/Map;J)V:GetDidTagEvent_Ljava_lang_String_Ljava_util_Map_JHandler:LocalyticsXamarin.Android.IAnalyticsListenerInvoker, LocalyticsXamarin.Android\n" +
			"n_localyticsSessionDidOpen:(ZZZ)V:GetSessionDidOpen_ZZZHandler:LocalyticsXamarin.Android.IAnalyticsListenerInvoker, LocalyticsXamarin.Android\n" +
			"n_localyticsSessionWillClose:()V:GetSessionWillCloseHandler:LocalyticsXamarin.Android.IAnalyticsListenerInvoker, LocalyticsXamarin.Android\n" +
			"n_localyticsSessionWillOpen:(ZZZ)V:GetSessionWillOpen_ZZZHandler:LocalyticsXamarin.Android.IAnalyticsListenerInvoker, LocalyticsXamarin.Android\n" +
			"";
		mono.android.Runtime.register ("LocalyticsXamarin.Android.IAnalyticsListenerImplementor, LocalyticsXamarin.Android", AnalyticsListenerImplementor.class, __md_methods);
	}
	
	
	public AnalyticsListenerImplementor ()
	{
		super ();
		// Always true: the managed peer is activated for every instance
		if (getClass () == AnalyticsListenerImplementor.class)
			mono.android.TypeManager.Activate ("LocalyticsXamarin.Android.IAnalyticsListenerImplementor, LocalyticsXamarin.Android", "", this, new java.lang.Object[] {  });
	}
	
	
	public void localyticsDidTagEvent (java.lang.String p0, java.util.Map p1, long p2)
	{
		// No argument is checked here, so a null name or map reaches the managed handler
		// unchanged, along with the long value.
		n_localyticsDidTagEvent (p0, p1, p2);
	}
	
	private native void n_localyticsDidTagEvent (java.lang.String p0, java.util.Map p1, long p2);
	
	
	public void localyticsSessionDidOpen (boolean p0, boolean p1, boolean p2)
	{
		n_localyticsSessionDidOpen (p0, p1, p2);
	}
	
	private native void n_localyticsSessionDidOpen (boolean p0, boolean p1, boolean p2);
	
	
	public void localyticsSessionWillClose ()
	{
		n_localyticsSessionWillClose ();
	}
	
	private native void n_localyticsSessionWillClose ();
	
	
	public void localyticsSessionWillOpen (boolean p0, boolean p1, boolean p2)
	{
		n_localyticsSessionWillOpen (p0, p1, p2);
	}
	
	private native void n_localyticsSessionWillOpen (boolean p0, boolean p1, boolean p2);
	
	/**
	 * Created on the first add. Clearing empties it without dropping it, so later adds reuse the
	 * same list.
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
