/*
 * Handles a single tap-to-search at a time. showBloomAt creates one tap-animation view, puts it in
 * the camera view's third ancestor container after removing any earlier view tagged
 * "TapAnimationView", and starts it on the camera preview's last frame. When that animation
 * completes, the view is moved to the preview's center on the main thread and the search-animation
 * listener is notified. The field tapAnimationView acts as the busy flag: further taps are ignored
 * until unregister cancels and clears it.
 */
package it.dralefen.sdk.internal;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import it.dralefen.sdk.R;
import it.dralefen.sdk.DralefenSession;

class DralefenSingleSearchCoordinator extends DralefenTapToSearchCoordinatorImpl {
    @Nullable
    private TapAnimationView tapAnimationView;
    private DralefenCameraPreview cameraPreview;

    private final TapAnimationCompleteListener tapAnimationListener = new TapAnimationCompleteListener() {
        @Override
        public void onTapAnimationComplete(final View view) {
            // The move runs on the main looper. Registration and the animation view are checked
            // again when the runnable runs, since unregister may clear them in between.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isRegistered() && tapAnimationView != null) {
                        // Move over to the center of the camera preview
                        float x = cameraPreview.getWidth() / 2 - 50 * view.getContext().getResources().getDisplayMetrics().density;
                        float y = cameraPreview.getHeight() / 2 - 50 * view.getContext().getResources().getDisplayMetrics().density;
                        tapAnimationView.moveToPoint(x, y);

                        // The listener is read into a local once, so the null check and the call
                        // both use the same reference.
                        SearchAnimationCompletionListener completionListener = searchAnimCompletionListener;
                        if (completionListener != null) {
                            completionListener.onSearchAnimationComplete();
                        }
                    }
                }
            });
        }
    };

    DralefenSingleSearchCoordinator(DralefenSession session, @Nullable SearchAnimationCompletionListener searchAnimCompletionListener) {
        super(session, null, searchAnimCompletionListener);
    }

    @Override
    public void unregister() {
        if (tapAnimationView != null) {
            tapAnimationView.cancel();
            tapAnimationView = null;
        }

        super.unregister();
    }

    @Override
    void showBloomAt(int x, int y) {
        // A tap that arrives while an animation view exists does nothing.
        if (tapAnimationView != null) {
            return;
        }

        cameraPreview = view.findViewById(R.id.dralefenLensView_dralefenCameraPreview);
        tapAnimationView = new TapAnimationView(this.view.getContext(), tapAnimationListener, x, y);
        // The view must stay attached after its tap animation, since the completion callback moves
        // it to the center afterwards.
        tapAnimationView.setShouldRemoveViewOnComplete(false);
        // Looking up the existing tagged view first keeps no more than one tap-animation view in
        // that container at a time.
        TapAnimationView existingPulse = ((ViewGroup) view.getParent().getParent().getParent()).findViewWithTag("TapAnimationView");

        if (existingPulse != null) {
            ((ViewGroup) view.getParent().getParent().getParent()).removeView(existingPulse);
        }

        ((ViewGroup) view.getParent().getParent().getParent()).addView(tapAnimationView);
        tapAnimationView.animateTap(cameraPreview.getLastFrameData(),
                cameraPreview.getPreviewHeight(),
                cameraPreview.getPreviewWidth(),
                cameraPreview.getPreviewRotation());
    }
}
