package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.iovation.mobile.android.FraudForceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login request carries the fraud SDK's blackbox of this device. */
@RunWith(RobolectricTestRunner.class)
public class FraudBlackboxTest {

    @Test
    public void theLoginCarriesTheDevicesBlackbox() throws Exception {
        PlugInRun.start();
        assertNull(PlugInRun.device().fingerprint);

        PlugInRun.logIn(PlugInRun.USER, PlugInRun.PASSWORD);

        assertEquals(FraudForceManager.getInstance().getBlackbox(RuntimeEnvironment.getApplication()), PlugInRun.device().fingerprint);
    }
}
