package com.welsavel.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.obrito.plugin.SdkActivityDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The SDK's base screen: its delegate follows the lifecycle, and its network status fragment tells
 * the screen when the connection goes.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkBaseAppCompatActivityTest
{
    public static class Screen extends SdkBaseAppCompatActivity<Screen.Delegate>
    {
        static class Delegate extends SdkActivityDelegate<Screen, Screen>
        {
            Delegate(Screen screen)
            {
                super(screen, screen);
            }
        }

        NetworkStatusFragment.NetworkStatusEvent lastEvent;

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            NetworkStatusFragment.findOrCreateInstance(getSupportFragmentManager());
        }

        @Override
        protected Delegate getSdkActivityDelegate()
        {
            return new Delegate(this);
        }

        @Override
        public void onNetworkStatusUpdate(NetworkStatusFragment.NetworkStatusEvent event)
        {
            lastEvent = event;
        }
    }

    @Test
    public void theScreenFollowsItsLifecycleAndHearsOfALostConnection()
    {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        assertTrue(screen.isInForeground());
        SdkFragmentCallback fragment = screen.findFragmentWrapperByTag(NetworkStatusFragment.class.getCanonicalName());
        assertTrue(fragment instanceof NetworkStatusFragment);

        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NetworkStatusFragment.State.NOT_CONNECTED, screen.lastEvent.networkState);
        assertSame(NetworkStatusFragment.State.NOT_CONNECTED, ((NetworkStatusFragment) fragment).getCurrentState());

        controller.pause();
        assertFalse(screen.isInForeground());
    }
}
