/*
 * Carries out commands that user feedback overlay models send, acting directly on the layer
 * presentation fragment's package-private views. "user_feedback.display_retry" shows a long
 * snackbar whose retry action resubmits the score. "user_feedback.remove_fragment" removes the
 * overlay fragment, animated or at once, then brings the drawer back and notifies listeners.
 * Commands with other names are ignored.
 */
package it.dralefen.sdk.internal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import it.dralefen.sdk.R;

class UserFeedbackObserver implements DralefenOverlayViewModelObserver {

    final DralefenLayerPresentationFragment layerPresentationFragment;

    UserFeedbackObserver(DralefenLayerPresentationFragment layerPresentationFragment) {
        this.layerPresentationFragment = layerPresentationFragment;
    }

    @Override
    public void onUpdate(DralefenOverlayViewModel viewModel,
                         DralefenOverlayViewModelCommand command) {
        switch(command.getName()) {
            case "user_feedback.display_retry":
                // The score must be present as an Integer; unboxing a missing value throws
                // NullPointerException.
                int score = (Integer) command.getParams().get("user_feedback.payload.score");
                // Needs the fragment's view, so it only works while that view exists.
                Snackbar snackbar = Snackbar.make(this.layerPresentationFragment.getView(),
                        R.string.dralefen_user_feedback_submission_error,
                        Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(ContextCompat.getColor(this.layerPresentationFragment.getContext(),
                        R.color.dralefen_blue));
                snackbar.setAction(R.string.dralefen_user_feedback_retry,
                        this.layerPresentationFragment.createRetryClickListener(viewModel,
                                snackbar, score));
                snackbar.show();
                break;
            case "user_feedback.remove_fragment":
                // With no overlay shown it returns before the drawer is restored or listeners are
                // notified.
                if (this.layerPresentationFragment.getChildFragmentManager().findFragmentByTag("OVERLAY_TAG") == null) {
                    return;
                }
                boolean shouldAnimate = (Boolean) command.getParams().get("user_feedback.payload.should_animate");
                if (shouldAnimate) {
                    // The container slides down by its height over 250 ms and the fragment is
                    // removed only when that finishes, while the scrim fades and is hidden at its
                    // end; displayOverlay undoes both moves.
                    this.layerPresentationFragment.overlayContainer.animate()
                            .y(this.layerPresentationFragment.overlayContainer.getHeight())
                            .setDuration(250L)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    Fragment fragmentInContainer = layerPresentationFragment
                                            .getChildFragmentManager()
                                            .findFragmentByTag("OVERLAY_TAG");
                                    removeFragment(fragmentInContainer);
                                }
                            })
                            .start();
                    this.layerPresentationFragment.overlayBackgroundScrim.animate()
                            .alpha(0f)
                            .setDuration(250L)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    layerPresentationFragment.overlayBackgroundScrim
                                            .setVisibility(View.GONE);
                                }
                            })
                            .start();
                } else {
                    // Without animation the scrim hides and the overlay is removed at once with a
                    // normal commit.
                    this.layerPresentationFragment.overlayBackgroundScrim
                            .setVisibility(View.GONE);
                    Fragment overlayFragment = this.layerPresentationFragment.getChildFragmentManager()
                            .findFragmentByTag("OVERLAY_TAG");
                    this.layerPresentationFragment.getChildFragmentManager()
                            .beginTransaction()
                            .remove(overlayFragment)
                            .commit();
                }
                // Runs right away in both branches, without waiting for the slide to finish.
                this.layerPresentationFragment.animateViewIn(this.layerPresentationFragment.drawer);
                this.layerPresentationFragment.notifyOverlayRemoved();
                break;
        }
    }

    final void removeFragment(@Nullable Fragment fragment) {
        // The lookup in the animation callback may find no overlay, which is ignored;
        // commitAllowingStateLoss lets the removal go ahead even after state has been saved.
        if (fragment == null) { return; }
        this.layerPresentationFragment.getChildFragmentManager().beginTransaction()
                .remove(fragment)
                .commitAllowingStateLoss();
    }
}
