/*
 * Carries location callbacks from Java into managed code: region triggers, location updates and
 * changes to the monitored geofences. The static block registers the three native methods with the
 * Mono runtime when the class loads. The constructor activates the managed peer, and each public
 * method forwards its arguments to its native twin unchanged. refList pins added objects to this
 * peer.
 */
package mono.com.localytics.android;

public class LocationListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.localytics.android.LocationListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_localyticsDidTriggerRegions:(Ljava/util/List;Lcom/localytics/android/Region$Event;)V:GetLocalyticsDidTriggerRegions_Ljava_util_List_Lcom_localytics_android_Region_Event_Handler:LocalyticsXamarin.Android.ILocationListenerInvoker, LocalyticsXamarin.Android\n" +
			"n_localyticsDidUpdateLocation:(Landroid/location/Location;)V:GetLocalyticsDidUpdateLocation_Landroid_location_Location_Handler:LocalyticsXamarin.Android.ILocationListenerInvoker, LocalyticsXamarin.Android\n" +
			"n_localyticsDidUpdateMonitoredGeofences:(Ljava/util/List;Ljava/util/List;)V:GetLocalyticsDidUpdateMonitoredGeofences_Ljava_util_List_Ljava_util_List_Handler:LocalyticsXamarin.Android.ILocationListenerInvoker, LocalyticsXamarin.Android\n" +
			"";
		// The table entries correspond one to one with the private native methods below, each
		// listed with its JNI signature.
		mono.android.Runtime.register ("LocalyticsXamarin.Android.ILocationListenerImplementor, LocalyticsXamarin.Android", LocationListenerImplementor.class, __md_methods);
	}
	
	
	public LocationListenerImplementor ()
	{
		super ();
		// Always true: the managed peer is activated for every instance
		if (getClass () == LocationListenerImplementor.class)
			mono.android.TypeManager.Activate ("LocalyticsXamarin.Android.ILocationListenerImplementor, LocalyticsXamarin.Android", "", this, new java.lang.Object[] {  });
	}
	
	
	public void localyticsDidTriggerRegions (java.util.List p0, com.localytics.android.Region.Event p1)
	{
		n_localyticsDidTriggerRegions (p0, p1);
	}
	
	private native void n_localyticsDidTriggerRegions (java.util.List p0, com.localytics.android.Region.Event p1);
	
	
	public void localyticsDidUpdateLocation (android.location.Location p0)
	{
		n_localyticsDidUpdateLocation (p0);
	}
	
	private native void n_localyticsDidUpdateLocation (android.location.Location p0);
	
	
	public void localyticsDidUpdateMonitoredGeofences (java.util.List p0, java.util.List p1)
	{
		// The two lists keep their argument positions across the call. Either may be empty or
		// null, since nothing is checked here.
		n_localyticsDidUpdateMonitoredGeofences (p0, p1);
	}
	
	private native void n_localyticsDidUpdateMonitoredGeofences (java.util.List p0, java.util.List p1);
	
	private java.util.ArrayList refList;
	/**
	 * Entries accumulate, duplicates included, until monodroidClearReferences empties the list.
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
