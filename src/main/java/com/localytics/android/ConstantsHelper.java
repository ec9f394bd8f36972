package com.localytics.android;

// This class lets a plugin library add its own version to the
// Localytics client library version.
public class ConstantsHelper {

    /**
     * Appends the given plugin version to the Localytics client library
     * version string, separated by a colon.
     *
     * @param versionNumber Your version string for example "Xamarin_2.3.0"
     */
    public static void updatePluginVersion(String versionNumber ) {

    // Each call appends again, so two calls add the suffix twice, e.g.
    // base:Xamarin_2.3.0:Xamarin_2.3.0.
    Constants.LOCALYTICS_CLIENT_LIBRARY_VERSION = com.localytics.android.Constants.LOCALYTICS_CLIENT_LIBRARY_VERSION + ":" + versionNumber;
    return;
    }



    }
