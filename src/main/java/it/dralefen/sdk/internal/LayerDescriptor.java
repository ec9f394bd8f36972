/*
 * Describes the analytics events for layers. Each static factory passes an action string and its
 * attribute key names to BaseEventDescriptor, and getCategory reports "Layer" for all of them.
 * drawerStateToString turns a BottomSheetBehavior state into the label a caller can attach under
 * the drawer_state key.
 */
package it.dralefen.sdk.internal;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import it.dralefen.sdk.internal.analytics.BaseEventDescriptor;

/**
 * The class is public so tests can reach it, and the annotation marks package-private as its
 * intended visibility outside tests.
 */
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
public class LayerDescriptor extends BaseEventDescriptor {

    private static final String CATEGORY = "Layer";

    private static final String ACTION_LAYER_PRESENTED = "Layer Presented";
    private static final String ACTION_LAYER_CONTROL_TAPPED = "Layer Control Tapped";
    private static final String ACTION_LAYER_DISMISSED = "Layer Dismissed";
    private static final String ACTION_LAYER_NAVIGATED_BACK = "Layer Navigated Back";
    private static final String ACTION_LAYER_DRAWER_STATE_CHANGED = "Layer Drawer State Changed";
    private static final String ACTION_LAYER_EJECTED = "Layer Ejected";

    /**
     * Private, so events are created only through the named factories; keys lists the attribute
     * names for that event.
     */
    private LayerDescriptor(String currentAction, String... keys) {
        super(currentAction, keys);
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public static LayerDescriptor layerPresented() {
        return new LayerDescriptor(ACTION_LAYER_PRESENTED, "layer_id");
    }

    static LayerDescriptor controlTapped() {
        return new LayerDescriptor(ACTION_LAYER_CONTROL_TAPPED, "layer_id", "control_id");
    }

    static LayerDescriptor dismissed() {
        return new LayerDescriptor(ACTION_LAYER_DISMISSED, "layer_id", "dismiss_type");
    }

    static LayerDescriptor navigatedBack() {
        return new LayerDescriptor(ACTION_LAYER_NAVIGATED_BACK, "layer_id");
    }

    static LayerDescriptor drawerStateChanged() {
        // The only event here that has no layer_id key; it carries just drawer_state.
        return new LayerDescriptor(ACTION_LAYER_DRAWER_STATE_CHANGED, "drawer_state");
    }

    static LayerDescriptor ejected() {
        return new LayerDescriptor(ACTION_LAYER_EJECTED, "layer_id");
    }

    /**
     * Returns a descriptive label that can be used for analytics from the internal constant that
     * is used throughout the framework to represent this state.
     *
     * May also return null to indicate that the state should not be represented in the analytics event.
     */
    @Nullable
    static String drawerStateToString(int drawerState) {
        // For example, STATE_COLLAPSED yields "peek", while transient states such as dragging or
        // settling fall to the default and return null.
        switch (drawerState) {
            case BottomSheetBehavior.STATE_EXPANDED:
                return "opened";
            case BottomSheetBehavior.STATE_HIDDEN:
                return "closed";
            case BottomSheetBehavior.STATE_COLLAPSED:
                return "peek";
            default:
                return null;
        }
    }

    @Override
    public String getCategory() {
        return CATEGORY;
    }
}
