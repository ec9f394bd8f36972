// Stand-in for a type of the closed analytics SDK (not served) that the Xamarin peers name; the C#
// host links the real SDK. Only the members the peers use.
package com.localytics.android;

import java.util.Map;

public interface AnalyticsListener
{
    void localyticsSessionWillOpen(boolean isFirst, boolean isUpgrade, boolean isResume);

    void localyticsSessionDidOpen(boolean isFirst, boolean isUpgrade, boolean isResume);

    void localyticsDidTagEvent(String eventName, Map attributes, long customerValueIncrease);

    void localyticsSessionWillClose();
}
