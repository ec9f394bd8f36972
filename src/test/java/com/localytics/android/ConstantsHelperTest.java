package com.localytics.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConstantsHelperTest
{
    @Test
    public void eachCallAppendsThePluginVersion()
    {
        String base = Constants.LOCALYTICS_CLIENT_LIBRARY_VERSION;
        ConstantsHelper.updatePluginVersion("Xamarin_2.3.0");
        assertEquals(base + ":Xamarin_2.3.0", Constants.LOCALYTICS_CLIENT_LIBRARY_VERSION);
        ConstantsHelper.updatePluginVersion("Xamarin_2.3.0");
        assertEquals(base + ":Xamarin_2.3.0:Xamarin_2.3.0", Constants.LOCALYTICS_CLIENT_LIBRARY_VERSION);
    }
}
