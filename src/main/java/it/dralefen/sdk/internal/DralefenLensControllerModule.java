/*
 * Injection module giving the lens controller a detector provider created with the module's
 * context.
 */
package it.dralefen.sdk.internal;

class DralefenLensControllerModule extends BaseInjectionModule {

    @DralefenProvide
    public DetectorProvider provideDetectorProvider() {
        return new DetectorProvider(context);
    }

}
