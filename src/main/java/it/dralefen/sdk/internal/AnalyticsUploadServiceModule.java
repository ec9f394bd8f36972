/*
 * Supplies AnalyticsUploadService with its event publisher, a database-backed storage manager and
 * the GDPR compliance manager. Each provider call builds a fresh object, the last two from the
 * module's context.
 */
package it.dralefen.sdk.internal;

class AnalyticsUploadServiceModule extends BaseInjectionModule {

    @DralefenProvide
    public BaseEventPublisher providesAnalyticsNetworkClient() {
        DynamicEndpointNetworkDescriptor endpointNetworkDescriptor = DynamicEndpointNetworkDescriptor.create();
        return new AnalyticsEventPublisher(endpointNetworkDescriptor);
    }

    @DralefenProvide
    public AnalyticsStorageManager providesAnalyticsStorageManager() {
        return new AnalyticsDatabaseManager(context);
    }

    @DralefenProvide
    public DralefenGDPRComplianceManagerImpl providesDralefenGDPRComplianceManagerImpl() {
        return new DralefenGDPRComplianceManagerImpl(context);
    }
}
