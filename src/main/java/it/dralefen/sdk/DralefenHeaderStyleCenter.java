package it.dralefen.sdk;

/**
 * What the middle of the lens screen's header shows.
 */
public enum DralefenHeaderStyleCenter {
    HIDDEN,
    TITLE,
    IMAGE
}
