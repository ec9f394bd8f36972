/*
 * Wraps a search request together with a random UUID made in create, the only way to build one.
 * Wrapping the same request twice gives two different ids.
 */
package it.dralefen.sdk.internal;

import it.dralefen.sdk.DralefenSearchRequest;

import java.util.UUID;

final class DralefenSearchRequestDecorator {

    public DralefenSearchRequest getRequest() {
        return request;
    }

    private final DralefenSearchRequest request;

    public UUID getRequestId() {
        return requestId;
    }

    private UUID requestId;

    private DralefenSearchRequestDecorator(DralefenSearchRequest request, UUID requestId) {
        this.request = request;
        this.requestId = requestId;
    }

    static DralefenSearchRequestDecorator create(DralefenSearchRequest request) {
        return new DralefenSearchRequestDecorator(request, UUID.randomUUID());
    }
}
