/*
 * Holds constant build metadata for the core library and exposes the raw resource ID of the
 * default GDK configuration, which GpConfigService loads when it builds a new config.
 */
package com.welsavel.sdk;

import com.obrito.plugin.R;

public final class GpCoreResources {

    public static final class BuildConfig {
        public static final String APPLICATION_ID = "com.welsavel.sdk";
        public static final String FLAVOR = "";
        public static final String LIBRARY_NAME = "com.welsavel.sdk:sdk-android-core";
        public static final int VERSION_CODE = 1;
        public static final String VERSION_NAME = "4.7.0";

        public static final String BUILD_ID = "XXXX";
        public static final String BUILD_GIT_HASH = "XXXX";

        public static final String BUILD_TYPE = "release";
        public static final boolean DEBUG = false;
    }

    public static final class raw {
        /**
         * Taken from the plugin's generated R class.
         */
        public static int welsavel_sdk_default_gdk_config = R.raw.welsavel_sdk_default_gdk_config;
    }
}
