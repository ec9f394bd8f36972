/*
 * Immutable description of one layer to present: the fragment stub to show, its drawer
 * configuration, whether it may be dismissed and whether showing it is animated.
 */
package it.dralefen.sdk.internal;

final class DralefenLayer {

    private final boolean animated;
    private final boolean dismissable;
    private final DralefenDrawerConfiguration drawerConfiguration;
    private final DralefenLayerFragmentStub fragmentStub;

    /**
     * The stub and drawer configuration come first, then dismissable before animated; both flags
     * are plain booleans, so swapping them still compiles.
     */
    DralefenLayer(DralefenLayerFragmentStub fragmentStub, DralefenDrawerConfiguration drawerConfiguration,
               boolean dismissable, boolean animated) {
        this.fragmentStub = fragmentStub;
        this.drawerConfiguration = drawerConfiguration;
        this.dismissable = dismissable;
        this.animated = animated;
    }

    boolean isDismissable() {
        return dismissable;
    }

    boolean isAnimated() {
        return animated;
    }

    DralefenDrawerConfiguration getDrawerConfiguration() {
        return drawerConfiguration;
    }

    DralefenLayerFragmentStub getFragmentStub() {
        return fragmentStub;
    }
}
