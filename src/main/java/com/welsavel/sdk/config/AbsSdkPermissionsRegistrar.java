package com.welsavel.sdk.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Sorts the permissions the SDK wants into those still to be requested, those the user rejected
 * (requested but not granted) and those whose rationale should be shown, from which the
 * permissions manager derives its state. Subclasses store which permissions were requested.
 */
public abstract class AbsSdkPermissionsRegistrar implements SdkPermissionsRegistrar {
    private final Collection<String> wantedPermissions;
    private final List<String> requestedPermissions = new ArrayList<>();
    private final List<String> rejectedPermissions = new ArrayList<>();
    private final List<String> showRationalePermissions = new ArrayList<>();

    protected AbsSdkPermissionsRegistrar(Collection<String> wantedPermissions) {
        this.wantedPermissions = wantedPermissions;
    }

    protected abstract void markPermissionAsRequested(String permission);

    protected abstract void resetPermissionAsNotRequested(String permission);

    /**
     * Sorts the wanted permissions that are not granted: those never requested are to be
     * requested, the others are rejected. Clears the rationale list, which derives from these.
     */
    public synchronized void updateRequestedAndRejectedPermissions() {
        requestedPermissions.clear();
        rejectedPermissions.clear();
        showRationalePermissions.clear();
        for (String permission : wantedPermissions) {
            if (hasPermission(permission)) {
                continue;
            }
            if (hasRequestedPermission(permission)) {
                rejectedPermissions.add(permission);
            } else {
                requestedPermissions.add(permission);
            }
        }
    }

    /**
     * Refreshes only the rejected permissions, e.g. after the user answered a request.
     */
    public synchronized void updateRejectedPermissions() {
        rejectedPermissions.clear();
        for (String permission : wantedPermissions) {
            if (!hasPermission(permission) && hasRequestedPermission(permission)) {
                rejectedPermissions.add(permission);
            }
        }
    }

    public synchronized void updateShowRationaleForRequestedPermissions() {
        updateShowRationale(requestedPermissions);
    }

    public synchronized void updateShowRationaleForRejectedPermissions() {
        updateShowRationale(rejectedPermissions);
    }

    private void updateShowRationale(List<String> permissions) {
        showRationalePermissions.clear();
        for (String permission : permissions) {
            if (shouldShowRationale(permission)) {
                showRationalePermissions.add(permission);
            }
        }
    }

    public synchronized boolean haveCurrentPermissionsToRequest() {
        return !requestedPermissions.isEmpty();
    }

    public synchronized boolean hasShowRationalePermissions() {
        return !showRationalePermissions.isEmpty();
    }

    public synchronized boolean hasCurrentRejectedPermissions() {
        return !rejectedPermissions.isEmpty();
    }

    /**
     * @return true when some, but not all, wanted permissions are rejected
     */
    public synchronized boolean somePermissionsDenied() {
        return !rejectedPermissions.isEmpty() && rejectedPermissions.size() < wantedPermissions.size();
    }

    public synchronized boolean noPermissionsDenied() {
        return rejectedPermissions.isEmpty();
    }

    public synchronized List<String> getCurrentlyRequestedPermissions() {
        return new ArrayList<>(requestedPermissions);
    }

    public synchronized List<String> getCurrentShowRationalePermissions() {
        return new ArrayList<>(showRationalePermissions);
    }

    public synchronized List<String> getCurrentlyRejectedPermissions() {
        return new ArrayList<>(rejectedPermissions);
    }

    public Collection<String> getCurrentlyWantedPermissions() {
        return wantedPermissions;
    }

    public String[] getWantedPermissionsAsArray() {
        return wantedPermissions.toArray(new String[0]);
    }

    /**
     * @return those of the given permissions that were requested and are granted
     */
    public List<String> getRequestedAndGrantedPermissionsAsList(String[] permissions) {
        List<String> granted = new ArrayList<>();
        for (String permission : permissions) {
            if (hasRequestedPermission(permission) && hasPermission(permission)) {
                granted.add(permission);
            }
        }
        return granted;
    }
}
