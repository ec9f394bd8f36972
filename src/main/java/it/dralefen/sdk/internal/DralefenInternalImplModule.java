/*
 * Injection module binding the analytics storage manager type to a database-backed manager built
 * with the module context.
 */
package it.dralefen.sdk.internal;

class DralefenInternalImplModule extends BaseInjectionModule {

    @DralefenProvide
    public AnalyticsStorageManager providesAnalyticsStorageManager(){
        return new AnalyticsDatabaseManager(context);
    }

}
