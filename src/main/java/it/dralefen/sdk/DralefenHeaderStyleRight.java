package it.dralefen.sdk;

/**
 * What the right of the lens screen's header shows.
 */
public enum DralefenHeaderStyleRight {
    HIDDEN,
    SETTINGS,
    HELP
}
