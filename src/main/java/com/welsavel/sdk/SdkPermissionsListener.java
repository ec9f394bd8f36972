package com.welsavel.sdk;

import android.app.Activity;

import java.util.List;

/**
 * The app's part in the runtime-permission flow of the SDK's features.
 */
public interface SdkPermissionsListener {
    /**
     * The user should be told why the permissions are needed before they are requested.
     */
    void onShowSdkPermissionsRationale(Activity activity, SdkPermissionsRationaleHandler handler, List<String> permissions);

    /**
     * Some permissions were granted and the others denied for good; the handler opens the app's
     * settings.
     */
    void onHandleSdkPartialPermissionsDenial(Activity activity, SdkPermissionsRationaleHandler handler, List<String> grantedPermissions, List<String> rejectedPermissions);

    /**
     * Every permission was denied for good; the handler opens the app's settings.
     */
    void onHandleSdkFullPermissionsDenial(Activity activity, SdkPermissionsRationaleHandler handler, List<String> rejectedPermissions);

    void onSdkPermissionsGranted(Activity activity);
}
