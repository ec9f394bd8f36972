/*
 * Forwards the inbox list adapter's single campaigns-loaded callback to a managed peer. The class
 * registers its one native method with the Mono runtime on load, the constructor activates the
 * peer, and didFinishLoadingCampaigns calls straight through with no arguments.
 */
package mono.com.localytics.android;

public class InboxListAdapter_ListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.localytics.android.InboxListAdapter.Listener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_didFinishLoadingCampaigns:()V:GetDidFinishLoadingCampaignsHandler:LocalyticsXamarin.Android.InboxListAdapter/IListenerInvoker, LocalyticsXamarin.Android\n" +
			"";
		mono.android.Runtime.register ("LocalyticsXamarin.Android.InboxListAdapter+IListenerImplementor, LocalyticsXamarin.Android", InboxListAdapter_ListenerImplementor.class, __md_methods);
	}
	
	
	public InboxListAdapter_ListenerImplementor ()
	{
		super ();
		// Always true: the managed peer is activated for every instance
		if (getClass () == InboxListAdapter_ListenerImplementor.class)
			mono.android.TypeManager.Activate ("LocalyticsXamarin.Android.InboxListAdapter+IListenerImplementor, LocalyticsXamarin.Android", "", this, new java.lang.Object[] {  });
	}
	
	
	public void didFinishLoadingCampaigns ()
	{
		n_didFinishLoadingCampaigns ();
	}
	
	private native void n_didFinishLoadingCampaigns ();
	
	private java.util.ArrayList refList;
	/**
	 * The list starts null and is created on the first added reference. Until then,
	 * monodroidClearReferences does nothing.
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
