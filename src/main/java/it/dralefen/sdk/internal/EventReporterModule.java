/*
 * Provides EventReporterImpl with a new AnalyticsCoordinator built from the module's context.
 */
package it.dralefen.sdk.internal;

class EventReporterModule extends BaseInjectionModule {

    @DralefenProvide
    public AnalyticsCoordinator provideAnalyticsCoordinator() {
        return new AnalyticsCoordinator(context);
    }

}
