/*
 * Hosts a drawer of stacked layer fragments plus an overlay area above it, and keeps the drawer's
 * back button, configuration and snap state in step with whichever layer is on top. pushLayer
 * shows each layer's fragment under LAYER_TAG in the drawer's container and records dismissable
 * layers on layerStack, so popLayer, popToRoot, back presses, dismiss and scrim clicks can walk
 * back. Pushes made while the fragment is not resumed wait in pendingLayerQueue until onResume.
 * displayOverlay puts a fragment under OVERLAY_TAG, shows the scrim and slides the drawer out;
 * onBackPressed or UserFeedbackObserver take it away again and notify listeners. Drawer snaps,
 * back clicks and dismissals are reported through the shared event reporter.
 */
package it.dralefen.sdk.internal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import it.dralefen.sdk.R;
import it.dralefen.sdk.DralefenSession;
import it.dralefen.sdk.helpers.DralefenSessionProvider;
import it.dralefen.sdk.ui.DralefenFragment;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class DralefenLayerPresentationFragment
        extends Fragment
        implements DralefenSessionProvider,
                   DralefenDrawerEventListener,
                   DralefenDrawerStateChangedListener,
                   DralefenLayerListener,
                   DralefenLayerPresentationController {

    /**
     * Both tags are how the current overlay and layer fragments are found again;
     * UserFeedbackObserver looks up the same "OVERLAY_TAG" literal, so the two must match.
     */
    private static final String OVERLAY_TAG = "OVERLAY_TAG";
    private static final String LAYER_TAG = "LAYER_TAG";
    /**
     * Milliseconds for the drawer slide in and out; UserFeedbackObserver uses its own 250 for the
     * overlay removal.
     */
    private static final long ANIMATION_LENGTH = 250;


    /**
     * Package-private so UserFeedbackObserver can animate these views directly; all three are null
     * until onViewCreated runs.
     */
    DralefenDrawer drawer;
    View overlayBackgroundScrim;
    ViewGroup overlayContainer;

    private DralefenDrawerStateChangedListener drawerStateChangedListener;
    /**
     * Every overlay model passed to displayOverlay, released in onDestroyView; being a set,
     * showing the same model twice keeps one entry.
     */
    private final HashSet<DralefenOverlayViewModel> overlayViewModels = new HashSet<>();
    private Set<DralefenLayerPresentationStateChangedListener> listeners;
    /**
     * One observer shared by all overlays of type 1.
     */
    private final DralefenOverlayViewModelObserver userFeedbackObserver
            = new UserFeedbackObserver(this);
    /**
     * Holds only dismissable layers, bottom first; created on the first push made while resumed,
     * so null means nothing has been pushed yet.
     */
    private Stack<DralefenLayer> layerStack;
    /**
     * Layers pushed while not resumed, kept in arrival order.
     */
    private ArrayDeque<DralefenLayer> pendingLayerQueue;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_dralefen_layer_presentation,
                                container,
                                false);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Queue is only created by a push made before resume.
        if (pendingLayerQueue == null) {
            return;
        }

        // Each queued layer goes through pushLayer in the order it was originally pushed.
        synchronized (pendingLayerQueue) {
            while (!pendingLayerQueue.isEmpty()) {
                pushLayer(pendingLayerQueue.remove());
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        overlayBackgroundScrim = view.findViewById(
                R.id.dralefenLayerPresentation_view_overlayBackgroundScrim);
        overlayContainer = view.findViewById(
                R.id.dralefenLayerPresentation_viewGroup_overlayContainer);
        drawer = view.findViewById(R.id.dralefenLayerPresentation_dralefenDrawer);

        // This fragment handles the drawer's back, dismiss, scrim, swipe and title events as well
        // as its snap-state changes.
        drawer.setDrawerEventListener(this);
        drawer.setDrawerStateChangedListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Overlay models are released when the view goes, because their fragments lived in this
        // view's containers.
        for (DralefenOverlayViewModel overlayViewModel : overlayViewModels) {
            overlayViewModel.release();
        }
    }

    @Override
    public void onDrawerOpened(DralefenDrawer drawer, int drawerState) {
        // The external listener hears the change first, then the snap is reported.
        if (drawerStateChangedListener != null) {
            drawerStateChangedListener.onDrawerOpened(drawer, drawerState);
        }
        trackDrawerStateChange(drawerState);
    }

    @Override
    public void onDrawerClosed(DralefenDrawer drawer) {
        if (drawerStateChangedListener != null) {
            drawerStateChangedListener.onDrawerClosed(drawer);
        }
        // 5 is the closed drawer state
        trackDrawerStateChange(5);
    }

    @Override
    public void onBackClick(View view) {
        popLayer();
        trackBackClick();
    }

    @Override
    public void onDismissClick(View view) {
        // If the bottom layer allows state 5, the closed state, everything closes; otherwise the
        // drawer cannot close, so it falls back to the bottom layer alone. Example: stack [A, B,
        // C] where A lacks state 5 gives a cleared stack, then A is pushed again, leaving [A] with
        // A's fragment and initial state.
        if (layerStack != null && layerStack.size() > 0) {
            if (layerStack.get(0).getDrawerConfiguration().getDrawerStates().contains(5)) {
                popToRoot();
            } else {
                DralefenLayer firstLayerCopy = layerStack.get(0);
                layerStack.clear();
                pushLayer(firstLayerCopy);
            }
        } else {
            // With no layers, popToRoot still removes any layer fragment and closes the drawer.
            popToRoot();
        }
        trackDismiss("exit_button");
    }

    @Override
    public void onScrimClick(View view) {
        // Same rule as onDismissClick, but with no layers it does nothing and it reports no event.
        if (layerStack == null) {
            return;
        }
        if (layerStack.size() == 0) {
            return;
        }
        if (layerStack.get(0).getDrawerConfiguration().getDrawerStates().contains(5)) {
            popToRoot();
        } else {
            DralefenLayer firstLayerCopy = layerStack.get(0);
            layerStack.clear();
            pushLayer(firstLayerCopy);
        }
    }

    @Override
    public void onSwipeToDismiss() {
        // Only reports the swipe; closing the drawer is left to the drawer itself.
        final Map<String, Object> attributes = new HashMap<>();
        attributes.put("layer_id", getTopLayer() != null
                ? getTopLayer().getLayerId()
                : null);
        attributes.put("dismiss_type", "swipe_down");

        SharedInstanceManager.getInstance().getEventReporter().track(
                LayerDescriptor.dismissed(),
                attributes
        );
    }

    @Override
    public void onTitleUpdate(@Nullable String newTitle) {
        // A null title is shown as empty text.
        drawer.setTitle(newTitle == null? "" : newTitle);
    }

    @Nullable
    @Override
    public DralefenBaseLayerFragment getTopLayer() {
        // A fragment under LAYER_TAG that is not a DralefenBaseLayerFragment counts as no top layer.
        Fragment layerFragment = getChildFragmentManager().findFragmentByTag(LAYER_TAG);
        // Anything else under LAYER_TAG is treated as no top layer.
        if (!(layerFragment instanceof DralefenBaseLayerFragment)) {
            return null;
        }
        return (DralefenBaseLayerFragment) layerFragment;
    }

    @Override
    public void pushLayer(DralefenLayer layer) {
        if (layer == null) {
            return;
        }

        // Fragment transactions wait until the fragment is resumed; onResume replays the queue.
        if (!isResumed()) {
            if (pendingLayerQueue == null) {
                pendingLayerQueue = new ArrayDeque<>();
            }
            pendingLayerQueue.add(layer);
            return;
        }

        if (layerStack == null) {
            layerStack = new Stack<>();
        }
        int inId = 0;
        int outId = 0;

        // Slide-left animations are used only when something is already stacked and the layer asks
        // for animation; 0 means no animation, so the first layer appears without one.
        if (layerStack.size() > 0 && layer.isAnimated()) {
            inId = R.anim.dralefen_anim_fragment_enter_slide_left;
        }

        if (layerStack.size() > 0 && layer.isAnimated()) {
            outId = R.anim.dralefen_anim_fragment_exit_slide_left;
        }

        // A layer that is not dismissable is shown but never stacked. Example: with stack [A],
        // pushing such a layer B shows B while the stack stays [A], so back visibility and
        // canPopLayer see only A.
        if (layer.isDismissable()) {
            layerStack.push(layer);
        }

        // A fresh fragment is built from the stub each time a layer is shown; popLayer likewise
        // rebuilds the revealed layer rather than restoring an old instance.
        showLayerFragment(layer.getFragmentStub().createFragment(), inId, outId);

        // Back visibility follows the stack after it changed. The drawer configuration and initial
        // state are taken from the new layer last.
        syncDrawerWithLayerStack();

        drawer.setDrawerConfiguration(layer.getDrawerConfiguration());
        drawer.setDrawerState(layer.getDrawerConfiguration().getInitialState());
    }

    @Override
    public void popLayer() {
        if (layerStack != null && layerStack.size() > 0) {
            layerStack.pop();
        }
        // After the pop, the revealed layer slides back in from the right if that layer is
        // animated; with an empty stack the layer fragment is removed and the drawer closes to
        // state 5.
        if (layerStack != null && layerStack.size() > 0) {
            boolean shouldAnimate = layerStack.peek().isAnimated();
            int inId = shouldAnimate ? R.anim.dralefen_anim_fragment_enter_slide_right : 0;
            int outId = shouldAnimate ? R.anim.dralefen_anim_fragment_exit_slide_right : 0;
            showLayerFragment(layerStack.peek().getFragmentStub().createFragment(), inId, outId);

            syncDrawerWithLayerStack();
            drawer.setDrawerConfiguration(layerStack.peek().getDrawerConfiguration());
            drawer.setDrawerState(layerStack.peek().getDrawerConfiguration().getInitialState());
        } else {
            removeLayerFragment();
            syncDrawerWithLayerStack();
            drawer.setDrawerState(5);
        }
    }
    @Override
    public void popToRoot() {
        // Clears the whole stack, so no layer stays shown, and the drawer closes.
        if (layerStack != null) {
            layerStack.clear();
        }
        removeLayerFragment();
        syncDrawerWithLayerStack();
        drawer.setDrawerState(5);
    }

    @Override
    public void displayOverlay(DralefenOverlayViewModel<Fragment> fragmentViewModel) {
        overlayViewModels.add(fragmentViewModel);
        // Only type 1 overlays get the feedback observer, which can show a retry snackbar or
        // remove the overlay.
        if (fragmentViewModel.getType() == 1) {
            fragmentViewModel.addObserver(userFeedbackObserver);
        }

        // The overlay slides up on entry and has no exit animation; the transaction goes on the
        // back stack.
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.dralefen_anim_slide_up, 0)
                .replace(R.id.dralefenLayerPresentation_viewGroup_overlayContainer,
                         fragmentViewModel.getOverlay(),
                         OVERLAY_TAG)
                .addToBackStack(null)
                .commit();
        // The scrim is made opaque and the container is moved back to y 0, because
        // UserFeedbackObserver's animated removal fades the scrim and moves the container down by
        // its height.
        overlayBackgroundScrim.setAlpha(1f);
        overlayBackgroundScrim.setVisibility(View.VISIBLE);
        overlayContainer.setY(0);
        // The drawer drops by its own height and fades out; animateViewIn reverses this.
        animateViewOut(drawer);
        notifyOverlayAdded();
    }

    @Override
    public View getRootView() {
        // getView is non-null only between onCreateView and onDestroyView.
        return getView().getRootView();
    }

    private void animateViewOut(@Nullable View view) {
        if (view == null) {
            return;
        }

        view.animate()
                .y(view.getHeight())
                .alpha(0f)
                .setDuration(ANIMATION_LENGTH)
                .start();
    }

    /**
     * Package-private so UserFeedbackObserver can bring the drawer back.
     */
    final void animateViewIn(@Nullable View view) {
        if (view == null) {
            return;
        }

        view.animate()
                .y(0)
                .alpha(1f)
                .setDuration(ANIMATION_LENGTH)
                .start();
    }

    public void addListener(DralefenLayerPresentationStateChangedListener listener) {
        if (listener == null) {
            return;
        }

        // The set is created on the first add; adding a listener that is already there changes
        // nothing.
        if (listeners == null) {
            listeners = new HashSet<>();
        }

        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(DralefenLayerPresentationStateChangedListener listener) {
        if (listener == null) {
            return;
        }

        if (listeners == null) {
            return;
        }

        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Returns true when the back press was handled here. It checks in turn: closed drawer or no
     * fragments means not handled, then an overlay is removed, then the layer fragment's own
     * handler is given a chance, then a layer is popped if canPopLayer allows.
     */
    public boolean onBackPressed() {
        if (drawer.getDrawerState() == 5) {
            return false;
        }

        if (getChildFragmentManager().findFragmentByTag(OVERLAY_TAG) == null
                && getChildFragmentManager().findFragmentByTag(LAYER_TAG) == null) {
            return false;
        }

        trackBackClick();

        Fragment overlayFragment = getChildFragmentManager().findFragmentByTag(OVERLAY_TAG);
        // Removing the overlay brings the drawer back, tells listeners and hides the scrim at
        // once.
        if (overlayFragment != null && overlayFragment.isAdded()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(0, R.anim.dralefen_anim_slide_down)
                    .remove(overlayFragment)
                    .commit();

            animateViewIn(drawer);
            notifyOverlayRemoved();
            overlayBackgroundScrim.setVisibility(View.GONE);
            return true;
        }

        Fragment layerFragment = getChildFragmentManager().findFragmentByTag(LAYER_TAG);
        if (layerFragment instanceof  DralefenBaseLayerFragment &&
                ((DralefenBaseLayerFragment) layerFragment).onBackPressed()) {
            return true;
        }

        if (canPopLayer()) {
            popLayer();
            return true;
        }

        return false;
    }

    /**
     * Unlike popToRoot, it ends with drawer.resetDrawer rather than setting state 5.
     */
    public void resetLayerStack() {
        if (layerStack != null) {
            layerStack.clear();
        }
        removeLayerFragment();
        syncDrawerWithLayerStack();
        drawer.resetDrawer();
    }

    public void setDrawerStateChangedListener(DralefenDrawerStateChangedListener drawerStateChangedListener) {
        this.drawerStateChangedListener = drawerStateChangedListener;
    }

    @Nullable
    @Override
    public final DralefenSession getSession() {
        // The parent fragment must be a DralefenFragment, or the cast throws ClassCastException.
        return ((DralefenFragment) getParentFragment()).getSession();
    }

    private void showLayerFragment(DralefenBaseLayerFragment layerFragment, int inId, int outId) {
        if (layerFragment == null) {
            return;
        }

        layerFragment.setLayerListener(this);

        // The same animations serve enter and exit in both directions; the transaction is not put
        // on the back stack, since layerStack keeps the history.
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(inId, outId, inId, outId)
                .replace(R.id.dralefenDrawer_viewGroup_fragmentContainer, layerFragment, LAYER_TAG)
                .commit();
    }


    private void syncDrawerWithLayerStack() {
        // The drawer decides back visibility from the stack, which may still be null.
        drawer.updateBackVisibility(layerStack);
    }

    private void notifyOverlayAdded() {
        if (listeners == null) {
            return;
        }

        synchronized (listeners) {
            for (DralefenLayerPresentationStateChangedListener listener
                    : listeners) {
                listener.onOverlayAdded();
            }
        }
    }
    /**
     * Package-private so UserFeedbackObserver can notify after removing an overlay.
     */
    final void notifyOverlayRemoved() {
        if (listeners == null) {
            return;
        }
        synchronized (listeners) {
            for (DralefenLayerPresentationStateChangedListener listener
                    : listeners) {
                listener.onOverlayRemoved();
            }
        }
    }

    private void removeLayerFragment() {
        Fragment fragmentInContainer = getChildFragmentManager().findFragmentByTag(LAYER_TAG);
        if (fragmentInContainer != null) {
            getChildFragmentManager().beginTransaction()
                    .remove(fragmentInContainer)
                    .commit();
        }
    }

    private boolean canPopLayer() {
        if (layerStack == null) {
            return false;
        }

        if (layerStack.size() == 0) {
            return false;
        }

        // A lone bottom layer that cannot reach state 5 is not popped. Example: stack [A] with A
        // lacking state 5 returns false, so onBackPressed returns false.
        if (layerStack.size() == 1
                && !layerStack.get(0).getDrawerConfiguration().getDrawerStates().contains(5)) {
            return false;
        }

        return true;
    }

    private void trackDrawerStateChange(int snappedState) {
        final Map<String, Object> attributes = new HashMap<>();
        // The int state is turned into its reported name by LayerDescriptor.
        attributes.put("drawer_state", LayerDescriptor.drawerStateToString(snappedState));

        SharedInstanceManager.getInstance().getEventReporter().track(
                LayerDescriptor.drawerStateChanged(),
                attributes
        );
    }

    private void trackBackClick() {
        DralefenBaseLayerFragment topLayer = getTopLayer();
        String topLayerId = topLayer != null
                ? topLayer.getLayerId()
                : null;

        final Map<String, Object> attributes = new HashMap<>();
        attributes.put("layer_id", topLayerId);

        SharedInstanceManager.getInstance().getEventReporter().track(
                LayerDescriptor.navigatedBack(),
                attributes
        );
    }

    private void trackDismiss(String dismissElement) {
        DralefenBaseLayerFragment topLayer = getTopLayer();
        String topLayerId = topLayer != null
                ? topLayer.getLayerId()
                : null;

        final Map<String, Object> attributes = new HashMap<>();
        attributes.put("layer_id", topLayerId);
        attributes.put("dismiss_type", dismissElement);

        SharedInstanceManager.getInstance().getEventReporter().track(
                LayerDescriptor.dismissed(),
                attributes
        );
    }

    /**
     * Retry hides the snackbar and sends a submit event carrying the same score the failed
     * submission had.
     */
    View.OnClickListener createRetryClickListener(final DralefenOverlayViewModel viewModel,
                                                   final Snackbar snackbar, final int score) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                viewModel.handleEvent(DralefenUserFeedbackViewModelEvent.createSubmitEvent(score));
            }
        };
    }
}
