/*
 * Creates reveal animators for a view whose parent is a CodeDetail_RevealViewGroup. From API 21
 * on, and when the parent's manager does not ask for its own fallback, the platform circular
 * reveal is used; otherwise the manager builds the animator from RevealValues. Any other parent
 * leads to an IllegalArgumentException, whatever the API level.
 */
package it.dralefen.sdk.internal;

import android.animation.Animator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

final class CodeDetail_ViewAnimationUtils {

    private static final boolean supportsCircularReveal = Build.VERSION.SDK_INT>=21;

    /**
     * Requests a software layer; that choice only matters on the manager's path, since the
     * platform path ignores the layer type.
     */
    public static Animator createReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        return createRevealWithLayerType(view, centerX, centerY, startRadius, endRadius, View.LAYER_TYPE_SOFTWARE);
    }

    public static Animator createRevealWithLayerType(View view, int centerX, int centerY, float startRadius, float endRadius, int layerType) {
        if (viewGroupIsCodeDetailrevealViewGroup(view)) {
            CodeDetail_ViewRevealManager manager = ((CodeDetail_RevealViewGroup) view.getParent()).getViewRevealManager();
            if (!manager.usesFallbackReveal() && supportsCircularReveal) {
                // we don't bother with changing the layer type on the platform implementation
                return ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);

            } else {
                CodeDetail_ViewRevealManager.RevealValues values = new CodeDetail_ViewRevealManager.RevealValues(view, centerX, centerY, startRadius, endRadius);
                Animator animator = manager.createRevealAnimator(values);
                // The adapter is attached only when the requested type differs from the current
                // one, so a view already on that layer type gets no listener.
                if (layerType != view.getLayerType()) {
                    // if our view's desired layer type is different from the current layer type,
                    // attach a listener that handles the layer type change
                    animator.addListener(new CodeDetail_ViewRevealManager.ChangeViewLayerTypeAdapter(values, layerType));
                }

                return animator;
            }

        } else {
            throw new IllegalArgumentException("Parent must be instance of CodeDetail_RevealViewGroup");
        }

    }

    private static boolean viewGroupIsCodeDetailrevealViewGroup(View view) {
        Object parent = view.getParent();
        return parent instanceof CodeDetail_RevealViewGroup;
    }

}
