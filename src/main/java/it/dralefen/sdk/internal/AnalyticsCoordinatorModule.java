/*
 * Supplies the database-backed event store and the compliance manager to the coordinator, each
 * built from the module's context.
 */
package it.dralefen.sdk.internal;

class AnalyticsCoordinatorModule extends BaseInjectionModule {
    @DralefenProvide
    public AnalyticsStorageManager providesAnalyticsStorageManager() {
        return new AnalyticsDatabaseManager(context);
    }

    @DralefenProvide
    public DralefenGDPRComplianceManagerImpl providesDralefenGDPRComplianceManagerImpl() {
        return new DralefenGDPRComplianceManagerImpl(context);
    }
}
