/*
 * Describes search task lifecycle analytics events under the category "SearchTask". Only started
 * declares a key, legacy_search_type. error, cancelled and resultsReceived pass no keys, so the
 * varargs constructor hands an empty key array to the base class.
 */
package it.dralefen.sdk.internal;

import it.dralefen.sdk.internal.analytics.BaseEventDescriptor;

class SearchTaskDescriptor extends BaseEventDescriptor {

    private SearchTaskDescriptor(String currentAction, String... keys) {
        super(currentAction, keys);
    }

    static SearchTaskDescriptor started() {
        return new SearchTaskDescriptor("SearchTask - started", "legacy_search_type");
    }

    static SearchTaskDescriptor error() {
        return new SearchTaskDescriptor("SearchTask - error");
    }

    static SearchTaskDescriptor cancelled() {
        return new SearchTaskDescriptor("SearchTask - cancelled");
    }

    static SearchTaskDescriptor resultsReceived() {
        return new SearchTaskDescriptor("SearchTask - results received");
    }

    @Override
    public String getCategory() {
        return "SearchTask";
    }

}
