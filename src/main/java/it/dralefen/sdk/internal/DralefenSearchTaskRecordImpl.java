/*
 * Holds the outcome of one search as a plain record: the request, the internal response, any
 * errors, the search id and the session id. Every value is supplied once through the
 * package-private constructor and never changes afterwards, and the getters hand the stored
 * references back as they are.
 */
package it.dralefen.sdk.internal;

import androidx.annotation.Nullable;

import it.dralefen.sdk.DralefenSearchResponse;
import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.helpers.DralefenSearch;
import it.dralefen.sdk.helpers.DralefenSearchRequestInterface;

import java.util.List;

class DralefenSearchTaskRecordImpl implements DralefenSearch {

    private final DralefenSearchResponseInternal response;
    private final DralefenSearchRequestInterface request;
    private final List<DralefenError> errors;
    private final String id;
    private final String sessionId;

    @Nullable
    @Override
    public DralefenSearchResponse getResponse() {
        // Returns the same object as getInternalResponse, seen through the public response type,
        // so both getters give null together.
        return getInternalResponse();
    }

    static class Builder {
    }

    /**
     * The errors list is stored as passed, without copying, so a caller that mutates it afterwards
     * also changes what getErrors returns.
     */
    DralefenSearchTaskRecordImpl(List<DralefenError> errors,
                              DralefenSearchRequestInterface request,
                              DralefenSearchResponseInternal response,
                              String id,
                              String sessionId) {
        this.errors = errors;
        this.request = request;
        this.response = response;
        this.id = id;
        this.sessionId = sessionId;
    }

    @Nullable
    @Override
    public List<DralefenError> getErrors() {
        return errors;
    }

    @Override
    public DralefenSearchRequestInterface getRequest() {
        return request;
    }

    @Nullable
    public DralefenSearchResponseInternal getInternalResponse() {
        return response;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }
}
