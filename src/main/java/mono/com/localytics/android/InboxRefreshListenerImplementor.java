/*
 * Passes inbox refresh results from Java to a managed peer. Loading the class registers the one
 * native method with the Mono runtime, the constructor activates the managed object, and
 * localyticsRefreshedInboxCampaigns hands the campaign list over.
 */
package mono.com.localytics.android;

public class InboxRefreshListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.localytics.android.InboxRefreshListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_localyticsRefreshedInboxCampaigns:(Ljava/util/List;)V:GetLocalyticsRefreshedInboxCampaigns_Ljava_util_List_Handler:LocalyticsXamarin.Android.IInboxRefreshListenerInvoker, LocalyticsXamarin.Android\n" +
			"";
		mono.android.Runtime.register ("LocalyticsXamarin.Android.IInboxRefreshListenerImplementor, LocalyticsXamarin.Android", InboxRefreshListenerImplementor.class, __md_methods);
	}
	
	
	public InboxRefreshListenerImplementor ()
	{
		super ();
		// Always true: the managed peer is activated for every instance
		if (getClass () == InboxRefreshListenerImplementor.class)
			mono.android.TypeManager.Activate ("LocalyticsXamarin.Android.IInboxRefreshListenerImplementor, LocalyticsXamarin.Android", "", this, new java.lang.Object[] {  });
	}
	
	
	public void localyticsRefreshedInboxCampaigns (java.util.List p0)
	{
		// This method neither copies nor checks the list, so an empty or null list is passed on
		// exactly as received.
		n_localyticsRefreshedInboxCampaigns (p0);
	}
	
	private native void n_localyticsRefreshedInboxCampaigns (java.util.List p0);
	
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
