/*
 * Injection module giving the scanner factory a detector provider created with the module context.
 */
package it.dralefen.sdk.internal;

class DralefenScannerFactoryModule extends BaseInjectionModule {

    @DralefenProvide
    public DetectorProvider provideDetectorProvider() {
        return new DetectorProvider(context);
    }

}
