/*
 * Injection module that supplies a search history manager built from the inherited context.
 */
package it.dralefen.sdk.internal;

class DralefenSearchTaskImplModule extends BaseInjectionModule {

    @DralefenProvide
    public DralefenSearchHistoryManager providesSearchHistoryManager() {
        return new DralefenSearchHistoryManagerImpl(context);
    }
}
