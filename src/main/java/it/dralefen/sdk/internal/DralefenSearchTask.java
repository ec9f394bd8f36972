/*
 * Describes a search task through read-only accessors. The id and request are declared non-null;
 * the response, error list and session id are annotated nullable.
 */
package it.dralefen.sdk.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import it.dralefen.sdk.DralefenSearchResponse;
import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.helpers.DralefenSearchRequestInterface;

import java.util.List;

public interface DralefenSearchTask {

    @NonNull
    String getId();

    @NonNull
    DralefenSearchRequestInterface getRequest();

    @Nullable
    DralefenSearchResponse getResponse();

    @Nullable
    List<DralefenError> getErrors();

    @Nullable
    String getSessionId();
}
