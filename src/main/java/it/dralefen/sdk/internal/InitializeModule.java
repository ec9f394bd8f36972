/*
 * Provides a fresh ConfigNetworkDescriptor with the config endpoint template already registered.
 */
package it.dralefen.sdk.internal;

class InitializeModule extends BaseInjectionModule {

    @DralefenProvide
    public ConfigNetworkDescriptor provideConfigNetworkDescriptor() {
        return ConfigNetworkDescriptor.create();
    }

}
