/*
 * Stack-style control over layers: push one, pop one, pop to the root, display an overlay, and
 * read the root view or the top layer, which may be null.
 */
package it.dralefen.sdk.internal;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public interface DralefenLayerPresentationController {
    void displayOverlay(DralefenOverlayViewModel<Fragment> overlay);

    void pushLayer(DralefenLayer layer);

    void popLayer();

    void popToRoot();

    View getRootView();

    @Nullable
    DralefenBaseLayerFragment getTopLayer();
}
