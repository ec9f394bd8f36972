// Stand-in for a type of the closed analytics SDK (not served) that the Xamarin peers name; the C#
// host links the real SDK. Only the members the peers use.
package com.localytics.android;

import android.location.Location;

import java.util.List;

public interface LocationListener
{
    void localyticsDidUpdateLocation(Location location);

    void localyticsDidTriggerRegions(List regions, Region.Event event);

    void localyticsDidUpdateMonitoredGeofences(List added, List removed);
}
