/*
 * Provides the SharedPreferences file PREFS_KEY_FINGERPRINT, opened in private mode (0) from the
 * module's context.
 */
package it.dralefen.sdk.internal;

import android.content.SharedPreferences;

class FingerprintManagerModule extends BaseInjectionModule {

    @DralefenProvide
    public SharedPreferences providesSharedPreferences() {
        return context.getSharedPreferences("PREFS_KEY_FINGERPRINT", 0);
    }

}
