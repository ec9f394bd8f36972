/*
 * Injection module that supplies a scanner factory built from the inherited context.
 */
package it.dralefen.sdk.internal;

class DralefenSessionModule extends BaseInjectionModule {

    @DralefenProvide
    public DralefenScannerFactory providesDralefenScannerFactory() {
        return new DralefenScannerFactory(context);
    }
}
