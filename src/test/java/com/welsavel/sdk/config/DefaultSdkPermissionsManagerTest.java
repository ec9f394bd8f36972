package com.welsavel.sdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import com.welsavel.sdk.SdkFeature;
import com.welsavel.sdk.SdkRun;
import com.welsavel.sdk.WelsavelSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The permissions flow that the plug-in runs by hand: the location permissions the SDK wants are
 * asked for, the result reaches the features, and the state follows what the user did.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultSdkPermissionsManagerTest
{
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;

    static class Feature extends SdkFeature<Void>
    {
        final AtomicReference<SdkPermissionsRegistrar> told = new AtomicReference<>();

        @Override
        public void onRequestPermissionsResult(SdkPermissionsRegistrar registrar)
        {
            told.set(registrar);
        }
    }

    @Test
    public void theWantedPermissionsAreAskedForAndTheGrantReachesTheFeatures() throws Exception
    {
        Feature feature = new Feature();
        SdkRun.plugInSdk(feature);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkPermissionsManager manager = WelsavelSdk.getSdkPermissionsManager();
        // the plug-in handles the flow by hand: resuming asked for nothing
        assertNull(shadowOf(activity).getLastRequestedPermission());

        manager.checkSdkFeaturePermissions(activity);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(new HashSet<>(Arrays.asList(FINE, COARSE)), new HashSet<>(Arrays.asList(asked)));
        assertTrue(manager.isCurrentlyRequestingPermissions());

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(asked);
        WelsavelSdk.onRequestSdkPermissionsResult(100, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertFalse(manager.isCurrentlyRequestingPermissions());
        assertSame(manager.getPermissionsRegistrar(), feature.told.get());
        assertEquals(SdkPermissionsManager.PermissionState.PERMISSIONS_GRANTED_BY_USER, manager.refreshSdkPermissionState());
    }

    @Test
    public void theStateFollowsRequestsRefusalsAndRationale() throws Exception
    {
        SdkRun.plugInSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkPermissionsManager manager = WelsavelSdk.getSdkPermissionsManager();
        Application app = RuntimeEnvironment.getApplication();

        assertEquals(SdkPermissionsManager.PermissionState.REQUEST_PERMISSIONS_FROM_USER, manager.refreshSdkPermissionState());
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);
        assertEquals(SdkPermissionsManager.PermissionState.REQUESTED_PERMISSIONS_SHOW_RATIONALE_TO_USER, manager.refreshSdkPermissionState());

        manager.requestSdkPermissionsManually(activity);
        // refused, and the system would explain fine location
        assertEquals(SdkPermissionsManager.PermissionState.PERMISSIONS_DENIED_SHOW_RATIONALE_TO_USER, manager.refreshSdkPermissionState());
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, false);
        assertEquals(SdkPermissionsManager.PermissionState.PERMISSIONS_FULLY_DENIED_BY_USER, manager.refreshSdkPermissionState());
        shadowOf(app).grantPermissions(COARSE);
        assertEquals(SdkPermissionsManager.PermissionState.SOME_PERMISSIONS_DENIED_BY_USER, manager.refreshSdkPermissionState());

        // after a full denial the user is sent to the settings, and both may be asked for again
        shadowOf(app).denyPermissions(COARSE);
        manager.handleFullPermissionDenial(activity, true);
        assertEquals(SdkPermissionsManager.PermissionState.REQUEST_PERMISSIONS_FROM_USER, manager.refreshSdkPermissionState());
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
