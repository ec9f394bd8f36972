package it.dralefen.sdk.internal;

/**
 * Where a search stands, as DralefenSearchTaskImpl.resolveState reads it from its response and
 * errors.
 */
public enum DralefenSearchState {
    DralefenSearchStateQueued,
    DralefenSearchStateInProgress,
    DralefenSearchStateSuccess,
    DralefenSearchStateError
}
