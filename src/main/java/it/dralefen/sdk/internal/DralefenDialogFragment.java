/*
 * Base fragment for dialogs that fade in a backdrop and slide up a content panel. When the view is
 * created it colors the panel from the shared theme and starts those animations. animateOut plays
 * the reverse. When the slide-down ends, it passes the error field to the completion handler once
 * and pops the activity's fragment back stack. Subclass layouts must contain the content-container
 * and background view ids looked up here.
 */
package it.dralefen.sdk.internal;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import it.dralefen.sdk.R;
import it.dralefen.sdk.DralefenCompletionHandler;
import it.dralefen.sdk.exception.DralefenError;

public class DralefenDialogFragment extends Fragment {

    /**
     * Cleared after its first call, so the handler is not called twice even if animateOut runs
     * again.
     */
    DralefenCompletionHandler completionHandler;
    /**
     * Set by subclasses before animateOut; null is passed unless they set it.
     */
    DralefenError error;

    SharedInstanceManager sharedInstanceManager;

    private Animation slideDown;

    private ViewGroup contentContainer;
    private View transparentBgView;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.sharedInstanceManager = SharedInstanceManager.getInstance();
        // The cast assumes the shared theme is a DralefenThemeImpl. Any other implementation throws
        // ClassCastException here.
        DralefenThemeImpl theme = (DralefenThemeImpl) sharedInstanceManager.getDralefenTheme();

        // A layout missing either id leaves the field null, and the color call or animations below
        // then throw NullPointerException.
        this.contentContainer = view.findViewById(R.id.dralefenDialog_viewGroup_contentContainer);
        this.transparentBgView = view.findViewById(R.id.dralefenDialog_BG);

        this.contentContainer.setBackgroundColor(theme.getPrimaryBackgroundColor());

        animateIn();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if (slideDown != null) {
            slideDown.cancel();
            slideDown = null;
        }
    }

    public void setCompletionHandler(DralefenCompletionHandler completionHandler) {
        this.completionHandler = completionHandler;
    }

    /**
     * Whether the dialog took a back press; subclasses that close on back override it.
     */
    public boolean onBackPressed() {
        return false;
    }

    ///////////////////*********** PRIVATE METHODS **************////////////////////////////

    private void animateIn() {
        Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.dralefen_anim_fade_in);
        // Fixes the fade at 350 ms; the slide keeps its duration from the resource.
        fadeIn.setDuration(350);
        transparentBgView.startAnimation(fadeIn);

        Animation slideUp = AnimationUtils.loadAnimation(getContext(), R.anim.dralefen_anim_slide_up);
        contentContainer.startAnimation(slideUp);

    }

    void animateOut() {
        Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.dralefen_anim_fade_out);
        fadeOut.setDuration(350);
        transparentBgView.startAnimation(fadeOut);

        // Kept in a field so onDestroy can cancel it.
        slideDown = AnimationUtils.loadAnimation(getContext(), R.anim.dralefen_anim_slide_down);
        contentContainer.startAnimation(slideDown);
        slideDown.setAnimationListener(new DralefenAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {

                if (completionHandler != null) {
                    completionHandler.onCompletion(error);
                    completionHandler = null;
                }

                // A detached fragment has no activity, so the back-stack pop is skipped, while the
                // handler above has still been told.
                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });
    }
}
