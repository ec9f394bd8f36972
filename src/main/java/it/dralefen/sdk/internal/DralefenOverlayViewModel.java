package it.dralefen.sdk.internal;

import java.util.HashSet;
import java.util.Set;

/**
 * The view model of an overlay shown over the layers (such as user feedback). It builds the
 * overlay's fragment, takes the fragment's events and sends commands to its observers.
 */
abstract class DralefenOverlayViewModel<T> {

    protected final Set<DralefenOverlayViewModelObserver> observers = new HashSet<>();
    private T overlay;

    abstract T createFragment();

    /**
     * The kind of overlay; 1 is user feedback.
     */
    abstract int getOverlayType();

    abstract void handleEvent(DralefenOverlayViewModelEvent event);

    int getType() {
        return getOverlayType();
    }

    /**
     * The overlay's fragment, built on first use.
     */
    T getOverlay() {
        if (overlay == null) {
            overlay = createFragment();
        }
        return overlay;
    }

    void addObserver(DralefenOverlayViewModelObserver observer) {
        synchronized (observers) {
            observers.add(observer);
        }
    }

    /**
     * Drops the observers and the fragment once the screen that showed the overlay is gone.
     */
    void release() {
        synchronized (observers) {
            observers.clear();
        }
        overlay = null;
    }
}
