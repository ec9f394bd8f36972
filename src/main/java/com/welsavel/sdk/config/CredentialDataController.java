package com.welsavel.sdk.config;

import android.location.Location;

/**
 * Stores the credential values, copying each update onto the given credential data when it is not
 * null, and loads them back.
 */
public interface CredentialDataController {
    CredentialDataController updateClientId(CredentialData credentialData, int clientId);

    CredentialDataController updateClientKey(CredentialData credentialData, String clientKey);

    CredentialDataController updateClientName(CredentialData credentialData, String clientName);

    CredentialDataController updateClientHostname(CredentialData credentialData, String hostname);

    CredentialDataController updateImageUrlPrefix(CredentialData credentialData, String imgPrefix);

    CredentialDataController updateVersionName(CredentialData credentialData, String versionName);

    CredentialDataController updateVersionCode(CredentialData credentialData, int versionCode);

    CredentialDataController updateLocation(CredentialData credentialData, Location location);

    CredentialData loadCredentialData();
}
