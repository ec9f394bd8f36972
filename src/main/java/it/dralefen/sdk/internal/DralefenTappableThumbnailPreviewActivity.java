/*
 * Shows a tapped thumbnail's image full screen, growing out of the thumbnail's bounds and
 * shrinking back into them on close. onCreate reads those bounds from the intent extras. The first
 * pre-draw pass then decodes the image from a private file, works out the scale and offsets that
 * map the overlay onto the thumbnail, and starts the enter animation. The close button and back
 * key run runExitAnimation, while a long vertical drag ends in dismissToThumbnail; each path ends
 * in finish, which notifies the coordinator.
 */
package it.dralefen.sdk.internal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MotionEventCompat;

import it.dralefen.sdk.R;

import java.io.FileNotFoundException;

public class DralefenTappableThumbnailPreviewActivity extends AppCompatActivity {

    private ViewGroup overlay;
    private DralefenTappableThumbnailRevealImageView imageView;
    private ImageView closeButton;
    /**
     * updateDrag reads an alpha of exactly 1 as a sign that the reveal has not been shrunk yet.
     */
    private View mask;

    /**
     * Pixel offsets that put the overlay's top-left corner on the thumbnail; they are also the end
     * point of both exit paths.
     */
    private int topDelta;
    private int leftDelta;
    /**
     * Thumbnail width over the laid-out image view width, e.g. 200 px over 1000 px gives 0.2; it
     * is used for both axes and as the smallest drag scale.
     */
    private float scale;

    private float moveStartPointX = 0f;
    private float moveStartPointY = 0f;
    /**
     * Once set, lifting the finger dismisses instead of snapping back.
     */
    private boolean draggedPastDismissPoint = false;
    /**
     * Half the decoded bitmap height: the vertical drag at which the mask alpha reaches 0 and the
     * drag scale reaches its floor.
     */
    private float dismissThreshold = 0f;
    /**
     * In dp until onPreDraw multiplies it by the density, e.g. 72 px at density 3; shorter
     * vertical moves only translate the image.
     */
    private float moveOnlyThreshold = 24f;

    private int sourceThumbnailTop = 0;
    private int sourceThumbnailLeft = 0;
    private int sourceThumbnailWidth = 0;
    private int sourceThumbnailHeight = 0;

    private static final long ANIM_DURATION = 250;
    private static final TimeInterpolator sAccelerator =
            new AccelerateInterpolator();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);

        overlay = findViewById(R.id.dralefen_fullscreenOverlay);
        imageView = findViewById(R.id.dralefen_previewImageView);

        mask = findViewById(R.id.dralefen_previewMask);

        closeButton = findViewById(R.id.dralefen_imageView_close);
        // Finish waits for the exit animation to end.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runExitAnimation(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });

        // Without extras there is nothing to grow from, so the else branch reports the preview
        // dismissed and closes at once.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null){
            sourceThumbnailTop = bundle.getInt(DralefenTappableThumbnailCoordinator.extraPrefix + ".top");
            sourceThumbnailLeft = bundle.getInt(DralefenTappableThumbnailCoordinator.extraPrefix + ".left");
            sourceThumbnailWidth = bundle.getInt(DralefenTappableThumbnailCoordinator.extraPrefix + ".width");
            sourceThumbnailHeight = bundle.getInt(DralefenTappableThumbnailCoordinator.extraPrefix + ".height");

                // Triggering the startup animation on pre draw guarantees that
                // the layout for the target views is already inflated and measured
                imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        Bitmap bitmap = null;
                        try {
                            // The image arrives as a private app file named by the coordinator; if
                            // the file is missing the activity finishes.
                            bitmap = BitmapFactory.decodeStream(openFileInput(DralefenTappableThumbnailCoordinator.tempImageFileName));
                            dismissThreshold = bitmap.getHeight() / 2f;
                        } catch (FileNotFoundException e) {
                            DralefenLog.e("", "Failed to load temp image", e);
                            finish();
                        }

                        imageView.setImageBitmap(bitmap);

                        // Only run the enter animation once
                        imageView.getViewTreeObserver().removeOnPreDrawListener(this);

                        // This handler removed itself above, so it runs once and the density
                        // multiplication below is not repeated. Only widths are compared for the
                        // scale.
                        scale = (float) sourceThumbnailWidth / imageView.getWidth();

                        ViewGroup overlayView = findViewById(R.id.dralefen_fullscreenOverlay);

                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);

                        // Display height minus overlay height is treated as the space above the
                        // overlay and taken off the thumbnail top.
                        int statusBarSize = dm.heightPixels - overlayView.getMeasuredHeight();

                        // Drag images by 24dp before assuming they should be dismissed
                        moveOnlyThreshold *= getResources().getDisplayMetrics().density;

                        leftDelta = sourceThumbnailLeft;
                        // E.g. top 600, space 72, height 300 at density 3: 600 - 72 - 100 = 428
                        // px.
                        topDelta = (int) (sourceThumbnailTop - statusBarSize - (sourceThumbnailHeight / getResources().getDisplayMetrics().density));

                        // Only on a fresh start. After recreation no enter animation runs.
                        if (savedInstanceState == null) {
                            runEnterAnimation();
                        }

                        // Returning false skips this frame, so nothing is drawn before the overlay
                        // has been moved onto the thumbnail.
                        return false;
                    }
                });
        }else{

            if (DralefenTappableThumbnailCoordinator.getInstance() != null){
                DralefenTappableThumbnailCoordinator.getInstance().onPreviewDismissed();
            }

            finish();
        }
    }

    /**
     * The steps are chained: the overlay grows from the thumbnail to its laid-out place, its end
     * expands the reveal and fades the mask in, and the mask's end shows the close button.
     */
    public void runEnterAnimation(){

        // A top-left pivot keeps that corner where the translation puts it at any scale.
        overlay.setPivotX(0);
        overlay.setPivotY(0);
        overlay.setTranslationX(leftDelta);
        overlay.setTranslationY(topDelta);
        overlay.setScaleX(scale);
        overlay.setScaleY(scale);

        overlay
            .animate()
                .setDuration(ANIM_DURATION)
                .scaleX(1)
                .scaleY(1)
                .translationX(0)
                .translationY(0)
                .setInterpolator(sAccelerator)
                .setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);

                        if (DralefenTappableThumbnailCoordinator.getInstance() != null){
                            DralefenTappableThumbnailCoordinator.getInstance().onPreviewShown();
                        }

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        imageView.expandReveal(ANIM_DURATION);

                        // Background view (mask) animation
                        mask
                            .animate()
                                .setDuration(ANIM_DURATION)
                                .alpha(1)
                                .setListener(new AnimatorListenerAdapter(){

                                    @Override
                                    @SuppressLint("ClickableViewAccessibility")
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);

                                        closeButton.setVisibility(View.VISIBLE);
                                    }
                                });
                    }
                });
    }

    /**
     * The reveal shrinks and the mask fades over 250 ms, while the overlay starts back toward the
     * thumbnail at 212 ms and ends at 462 ms. After that the coordinator is notified, the views
     * are hidden and endAction runs.
     */
    public void runExitAnimation(final Runnable endAction){

        closeButton.setVisibility(View.GONE);
        imageView.shrinkReveal(ANIM_DURATION);

        mask
            .animate()
                .setDuration(ANIM_DURATION)
                .alpha(0)
                .setListener(new AnimatorListenerAdapter() {

                    // This replaces the listener runEnterAnimation left on the mask's animator,
                    // which would otherwise show the close button again when this fade ends.
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });

        overlay
            .animate()
                .setDuration(ANIM_DURATION)
                .setStartDelay(212)
                .scaleX(scale)
                .scaleY(scale)
                .translationX(leftDelta)
                .translationY(topDelta)
                .setInterpolator(sAccelerator)
                .setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        if (DralefenTappableThumbnailCoordinator.getInstance() != null){
                            DralefenTappableThumbnailCoordinator.getInstance().onPreviewDismissed();
                        }

                        mask.setVisibility(View.GONE);

                        imageView.setVisibility(View.GONE);

                        endAction.run();
                    }
                });
    }

    /**
     * Down, move and up drive the drag steps in that order; cancel and other actions go to the
     * default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = MotionEventCompat.getActionMasked(event);

        switch (action) {

            case (MotionEvent.ACTION_DOWN) :
                beginDrag(event);
                return true;

            case (MotionEvent.ACTION_MOVE) :
                updateDrag(event);
                return true;

            case (MotionEvent.ACTION_UP) :
                releaseDrag();
                return true;

            default :
                return super.onTouchEvent(event);

        }
    }

    private void beginDrag(MotionEvent event){

        moveStartPointX = event.getRawX();
        moveStartPointY = event.getRawY();

        // The close button is disabled and faded over 150 ms for the drag; releaseDrag restores it
        // when the image snaps back.
        closeButton.setEnabled(false);

        closeButton.animate().setDuration(150).alpha(0);
    }

    /**
     * Raw screen coordinates keep the reference point steady while imageView moves. Duration-0
     * animations apply each transform at once.
     */
    private void updateDrag(MotionEvent event){

        float diffX = event.getRawX() - moveStartPointX;
        float diffY = event.getRawY() - moveStartPointY;

        if (Math.abs(diffY) <= moveOnlyThreshold){
            imageView
                .animate()
                    .setDuration(0)
                    .translationX(diffX)
                    .translationY(diffY);
        }else{

            draggedPastDismissPoint = true;
            // The alpha set at the end of this branch is below 1, so the reveal shrinks on the
            // first move past the threshold.
            if (mask.getAlpha() == 1f){
                imageView.shrinkReveal(150);
            }

            // With dismissThreshold 400 and scale 0.2: diffY 100 gives 0.75, and diffY 400 gives
            // 0, raised to 0.2. The mask alpha below uses the same fraction.
            float newScale = Math.max(1f - Math.abs(diffY / dismissThreshold), scale);

            imageView
                .animate()
                    .setDuration(0)
                    .scaleX(newScale)
                    .scaleY(newScale)
                    .translationX(diffX)
                    .translationY(diffY);

            mask.setAlpha(1f - Math.abs(diffY / dismissThreshold));
        }
    }

    /**
     * A crossed threshold dismisses wherever the finger lifts; otherwise the image jumps back and
     * the close button returns.
     */
    private void releaseDrag(){

        if (draggedPastDismissPoint){
            dismissToThumbnail();
        }else{

            closeButton.setEnabled(true);
            closeButton.animate().setDuration(150).alpha(1f);

            imageView
                .animate()
                    .setDuration(0)
                    .translationX(0)
                    .translationY(0);
        }
    }

    /**
     * Animates imageView, whose default centre pivot is why (1 - scale) times its centre is taken
     * off leftDelta and topDelta. E.g. leftDelta 40, scale 0.2, left 0 and width 1000 give 40 -
     * 0.8 × 500 = -360. The activity finishes when the image animation ends.
     */
    private void dismissToThumbnail(){

        mask
            .animate()
                .alpha(0f)
                .setDuration(ANIM_DURATION)
                .setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mask.setVisibility(View.GONE);
                    }
                });

        imageView
            .animate()
                .setDuration(ANIM_DURATION)
                .translationX(leftDelta - (1 - scale) * (imageView.getLeft() + imageView.getWidth() / 2f))
                .translationY(
                        topDelta - (1 - scale) * (imageView.getTop() + imageView.getHeight() / 2f)
                )
                .scaleX(scale)
                .scaleY(scale)
                .setInterpolator(sAccelerator)
                .setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mask.setVisibility(View.GONE);
                        imageView.setVisibility(View.GONE);
                        finish();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        runExitAnimation(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * Every path ends here: the window transition is dropped so only the view animations show, and
     * the coordinator is notified.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,0);
        if (DralefenTappableThumbnailCoordinator.getInstance() != null){
            DralefenTappableThumbnailCoordinator.getInstance().onPreviewDismissed();
        }
    }
}
