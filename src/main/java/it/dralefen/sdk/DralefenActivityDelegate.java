package it.dralefen.sdk;

/**
 * The UI delegate that a lens activity acts as for its own screen.
 */
public interface DralefenActivityDelegate extends DralefenUIDelegate {
}
