package it.dralefen.sdk.internal;

import java.util.Set;

/**
 * How the drawer behaves for one layer: the states it may take (3 expanded, 4 collapsed, 5 hidden),
 * the state it opens in, and its collapsed height in dp (the drawer's default when null).
 */
class DralefenDrawerConfiguration {

    private final Set<Integer> drawerStates;
    private final int initialState;
    private final Float peekHeight;
    private boolean autoShow;

    DralefenDrawerConfiguration(Set<Integer> drawerStates, int initialState) {
        this.drawerStates = drawerStates;
        this.initialState = initialState;
        this.peekHeight = null;
    }

    DralefenDrawerConfiguration(Set<Integer> drawerStates, int initialState, float peekHeightDp) {
        this.drawerStates = drawerStates;
        this.initialState = initialState;
        this.peekHeight = peekHeightDp;
    }

    Set<Integer> getDrawerStates() {
        return drawerStates;
    }

    int getInitialState() {
        return initialState;
    }

    Float getPeekHeight() {
        return peekHeight;
    }

    /**
     * The drawer can be swiped away only when the hidden state is one of its states.
     */
    boolean isHideable() {
        return drawerStates != null && drawerStates.contains(5);
    }

    /**
     * A layer that shows by itself while a search runs (the uploading strip) marks its drawer so.
     */
    void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
    }

    /**
     * Such a drawer keeps its header and body in place and dims nothing while it slides.
     */
    boolean isSlideEffectDisabled() {
        return autoShow;
    }
}
