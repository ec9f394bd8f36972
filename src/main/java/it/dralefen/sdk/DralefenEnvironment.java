package it.dralefen.sdk;

/**
 * The API servers the SDK talks to when no server config is given.
 */
public enum DralefenEnvironment {
    PRODUCTION,
    STAGING
}
