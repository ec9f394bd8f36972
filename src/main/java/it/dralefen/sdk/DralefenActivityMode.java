package it.dralefen.sdk;

/**
 * How the lens screen opens: with the lens picker, or with the universal lens alone.
 */
public enum DralefenActivityMode {
    PICKER,
    UNIVERSAL
}
