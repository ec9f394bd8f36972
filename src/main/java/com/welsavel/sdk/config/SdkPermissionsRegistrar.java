package com.welsavel.sdk.config;

/**
 * Answers what the SDK knows about a runtime permission.
 */
public interface SdkPermissionsRegistrar {
    boolean hasPermission(String permission);

    /**
     * @return true once the SDK has asked the user for the permission
     */
    boolean hasRequestedPermission(String permission);

    /**
     * @return true when the user should be told why the permission is needed before it is asked for
     */
    boolean shouldShowRationale(String permission);
}
