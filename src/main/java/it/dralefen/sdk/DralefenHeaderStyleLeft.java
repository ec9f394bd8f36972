package it.dralefen.sdk;

/**
 * What the left of the lens screen's header shows.
 */
public enum DralefenHeaderStyleLeft {
    HIDDEN,
    BACK_BUTTON
}
