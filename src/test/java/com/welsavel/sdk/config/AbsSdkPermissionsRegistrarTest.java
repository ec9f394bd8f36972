package com.welsavel.sdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The registrar's sorting of the wanted permissions, from which the permissions manager derives
 * its state, as the user is asked, grants, refuses, or must first be told why.
 */
public class AbsSdkPermissionsRegistrarTest
{
    private static final String FINE = "android.permission.ACCESS_FINE_LOCATION";
    private static final String COARSE = "android.permission.ACCESS_COARSE_LOCATION";
    private static final List<String> BOTH = Arrays.asList(FINE, COARSE);

    private final Set<String> granted = new HashSet<>();
    private final Set<String> requested = new HashSet<>();
    private final Set<String> rationale = new HashSet<>();

    private final AbsSdkPermissionsRegistrar registrar = new AbsSdkPermissionsRegistrar(BOTH)
    {
        @Override
        protected void markPermissionAsRequested(String permission)
        {
            requested.add(permission);
        }

        @Override
        protected void resetPermissionAsNotRequested(String permission)
        {
            requested.remove(permission);
        }

        @Override
        public boolean hasPermission(String permission)
        {
            return granted.contains(permission);
        }

        @Override
        public boolean hasRequestedPermission(String permission)
        {
            return requested.contains(permission);
        }

        @Override
        public boolean shouldShowRationale(String permission)
        {
            return rationale.contains(permission);
        }
    };

    @Test
    public void permissionsMoveFromToBeRequestedToRejectedOrGranted()
    {
        // never asked: both are to be requested, and one must be explained first
        rationale.add(FINE);
        registrar.updateRequestedAndRejectedPermissions();
        assertTrue(registrar.haveCurrentPermissionsToRequest());
        assertEquals(BOTH, registrar.getCurrentlyRequestedPermissions());
        registrar.updateShowRationaleForRequestedPermissions();
        assertEquals(List.of(FINE), registrar.getCurrentShowRationalePermissions());

        // asked: coarse granted, fine refused and still to be explained
        registrar.markPermissionAsRequested(FINE);
        registrar.markPermissionAsRequested(COARSE);
        granted.add(COARSE);
        registrar.updateRequestedAndRejectedPermissions();
        assertFalse(registrar.haveCurrentPermissionsToRequest());
        assertFalse(registrar.hasShowRationalePermissions());
        assertEquals(List.of(FINE), registrar.getCurrentlyRejectedPermissions());
        registrar.updateShowRationaleForRejectedPermissions();
        assertTrue(registrar.hasShowRationalePermissions());
        assertTrue(registrar.somePermissionsDenied());
        assertEquals(List.of(COARSE), registrar.getRequestedAndGrantedPermissionsAsList(registrar.getWantedPermissionsAsArray()));

        // both refused: fully, not partly, denied
        granted.clear();
        registrar.updateRejectedPermissions();
        assertEquals(BOTH, registrar.getCurrentlyRejectedPermissions());
        assertFalse(registrar.somePermissionsDenied());
        assertFalse(registrar.noPermissionsDenied());

        // reset after the denial, they are to be requested again
        registrar.resetPermissionAsNotRequested(FINE);
        registrar.resetPermissionAsNotRequested(COARSE);
        registrar.updateRequestedAndRejectedPermissions();
        assertEquals(BOTH, registrar.getCurrentlyRequestedPermissions());
        assertTrue(registrar.noPermissionsDenied());

        granted.addAll(BOTH);
        registrar.updateRequestedAndRejectedPermissions();
        assertFalse(registrar.haveCurrentPermissionsToRequest());
        assertFalse(registrar.hasCurrentRejectedPermissions());
    }
}
