/*
 * Session variant that forwards every dependency unchanged to DralefenSessionImpl and changes only
 * invalidate. searchParameters may be null, as the annotation allows.
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import it.dralefen.sdk.DralefenSearchParameters;
import it.dralefen.sdk.internal.analytics.EventReporter;
import it.dralefen.sdk.internal.config.ConfigHelper;
import it.dralefen.sdk.internal.config.ConfigManager;

@Deprecated
class DralefenDefaultSessionImpl extends DralefenSessionImpl {

    DralefenDefaultSessionImpl(Context context, DralefenContext sliceContext,
                            ConfigManager configManager, ConfigHelper configHelper,
                            DralefenScannerFactory dralefenScannerFactory,
                            FingerprintManager fingerprintManager,
                            EventReporter eventReporter, @Nullable DralefenSearchParameters searchParameters) {
        super(context, sliceContext, configManager, configHelper, dralefenScannerFactory,
                fingerprintManager, eventReporter, searchParameters);
    }

    @Override
    public void invalidate() {
        // Logs a warning and skips the superclass invalidate, so a session of this type is not
        // invalidated through this call.
        Log.w("Dralefen", "Default Session cannnot be invalidated");
    }
}
