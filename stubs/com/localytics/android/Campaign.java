// Stand-in for a type of the closed analytics SDK (not served) that the Xamarin peers name; the C#
// host links the real SDK. Only the members the peers use.
package com.localytics.android;

public class Campaign
{
}
