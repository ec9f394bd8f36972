package com.obrito.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obrito.plugin.PlugInRun;

import standin.PlayServicesLocation;

/**
 * The start (README, "Start"; run by the start profile only): the stand-in servers, then the example
 * host launched under Robolectric, on a device whose Play services has a position that the app may
 * read, then what its screen shows once the plug-in has started.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location("fused");
        here.setLatitude(40.75);
        here.setLongitude(-73.99);
        PlayServicesLocation.setLocation(here);
        ExampleHostActivity host = PlugInRun.start();
        System.out.println("The example host's screen (each visible view's id or class, and its text):");
        System.out.print(PlugInRun.screen(host));
    }
}
