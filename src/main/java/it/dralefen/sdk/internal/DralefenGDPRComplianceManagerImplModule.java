/*
 * Injection module for the GDPR compliance manager that supplies its private shared preferences
 * store and a fingerprint network client built from the default descriptor.
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

class DralefenGDPRComplianceManagerImplModule extends BaseInjectionModule {

    @DralefenProvide
    public SharedPreferences providesSharedPreferences(){
        // Without a context this returns null, so an injected SharedPreferences field is set to
        // null.
        if(context != null){
            return context.getSharedPreferences("PREFS_KEY_GDPR_COMPLIANCE", Context.MODE_PRIVATE);
        }else {
            return null;
        }
    }

    @DralefenProvide
    public FingerprintNetworkClient providesFingerprintNetworkClient(){
        return new FingerprintNetworkClient(FingerprintNetworkDescriptor.create());
    }
}
