/*
 * Injection module supplying the forget-user task with a fingerprint network client built from the
 * default descriptor.
 */
package it.dralefen.sdk.internal;

class DralefenGDPRForgetUserTaskModule extends BaseInjectionModule {

    @DralefenProvide
    public FingerprintNetworkClient providesFingerprintNetworkClient(){
        return new FingerprintNetworkClient(FingerprintNetworkDescriptor.create());
    }

}
