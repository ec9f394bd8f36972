/*
 * Read-only view of one search: its id, the request that started it, and a response, error list
 * and session id that may each be null.
 */
package it.dralefen.sdk.helpers;

import androidx.annotation.Nullable;

import it.dralefen.sdk.DralefenSearchResponse;
import it.dralefen.sdk.exception.DralefenError;

import java.util.List;

public interface DralefenSearch {
    String getId();
    DralefenSearchRequestInterface getRequest();
    @Nullable DralefenSearchResponse getResponse();
    @Nullable List<DralefenError> getErrors();
    @Nullable String getSessionId();
}
