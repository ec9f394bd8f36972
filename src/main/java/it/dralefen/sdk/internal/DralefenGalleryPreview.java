package it.dralefen.sdk.internal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import it.dralefen.sdk.R;

import java.io.IOException;

/**
 * The gallery preview that allows a user to inspect the image the SDK is about to search on.
 * Internally used.
 */
public class DralefenGalleryPreview extends CodeDetail_RevealFrameLayout implements View.OnAttachStateChangeListener, View.OnClickListener {

    private BitmapUtils bitmapUtils;
    /**
     * Durations are in milliseconds: the reveal takes 250 ms, and each of the three thumbnail
     * stages takes 200 ms.
     */
    private static final long DURATION_ANIM_PREVIEW = 250;
    private static final long DURATION_ANIM_THUMBNAIL = 200;
    /**
     * FINAL_DIAMETER is in dp and goes through dpToPixels. CIRCLE_RADIUS is used as raw pixels for
     * the reveal's end radius, the circular crop and the 400 by 400 thumbnail frame, so these line
     * up only while they share this value.
     */
    private static final int FINAL_DIAMETER = 40;
    private static final int CIRCLE_RADIUS = 200;

    private DralefenGalleryPreviewListener listener;
    private Uri imageUri;
    private TextView tooltipTextView;
    private ImageView preview;
    private ImageView thumbnail;
    private AnimationSet thumbnailAnim;
    private Animator previewAnim;

    public DralefenGalleryPreview(Context context) {
        super(context);

        // Every constructor ends here, so the detach cleanup is registered however the view is
        // created.
        initListeners();
    }

    public DralefenGalleryPreview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initListeners();
    }

    public DralefenGalleryPreview(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initListeners();
    }

    @TargetApi(21)
    public DralefenGalleryPreview(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initListeners();
    }

    private void initListeners() {
        this.bitmapUtils = new BitmapUtils();

        addOnAttachStateChangeListener(this);
    }

    @Override
    public void onViewAttachedToWindow(View v) {

    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Listeners are removed before cancelling because cancelling can still fire the end
        // callbacks, and those would add or remove child views of a layer that is no longer
        // attached.
        if (thumbnailAnim != null) {
            thumbnailAnim.setAnimationListener(null);
            thumbnailAnim.cancel();
        }

        if (previewAnim != null) {
            previewAnim.removeAllListeners();
            previewAnim.cancel();
        }

        removeAllViews();
    }

    /**
     * Render the image that was selected from the gallery
     *
     * @param listener Notified when the preview is tapped.
     * @param imageUri The uri of the image that was selected from the gallery
     */
    public void displayGallerySelection(DralefenGalleryPreviewListener listener, Uri imageUri) {
        this.listener = listener;
        this.imageUri = imageUri;

        // Clears any earlier preview, tooltip or thumbnail so that repeated calls do not stack
        // views.
        removeAllViews();

        preview = new ImageView(getContext());
        preview.setImageURI(imageUri);
        preview.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        preview.setOnClickListener(this);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setBackgroundResource(R.color.dralefen_black);
        addView(preview);

        //Add tooltip once image has been fit into space available
        preview.post(new Runnable() {
            @Override
            public void run() {
                addTooltipView();
            }
        });
    }

    /**
     * Add tooltip instructions to explain a gallery search
     */
    private void addTooltipView() {
        // Intrinsic sizes are the decoded image's own pixel dimensions; this runs after layout, so
        // the view's width and height are already set.
        if (preview.getDrawable() == null) {
            return;
        }
        float galleryImageHeight = preview.getDrawable().getIntrinsicHeight();
        float galleryImageWidth = preview.getDrawable().getIntrinsicWidth();

        //If the image is relatively wider than the view, it fills the view's width and leaves
        //empty space above and below it
        float fittedImageBottomOffset = 0;
        // Example: a 2000 by 1000 image in a 1000 by 1500 view scales by 0.5 to 500 high, leaving
        // (1500 - 500) / 2 = 500 px below it, so the tooltip sits 16 dp above the image's bottom
        // edge. A relatively taller image keeps the offset at 0.
        if (galleryImageWidth / galleryImageHeight >= preview.getWidth() / (float) preview.getHeight()) {
            float ratio = preview.getWidth() / galleryImageWidth; // new / old
            float newH = galleryImageHeight * ratio;
            fittedImageBottomOffset = (preview.getHeight() - newH) / 2F;
        }

        //Addition textview to explain gallery search
        tooltipTextView = new TextView(getContext());
        // The string is looked up by name at runtime against the app's package; if none exists the
        // id is 0 and getString throws.
        int stringID = getResources().getIdentifier("dralefen_tooltip_gallery_image_search", "string", getContext().getPackageName());
        String dralefenTooltipGalleryImageSearchString = getContext().getString(stringID);
        tooltipTextView.setText(dralefenTooltipGalleryImageSearchString);
        tooltipTextView.setBackgroundResource(R.drawable.dralefen_shape_tooltip_bg);
        tooltipTextView.setMaxLines(2);
        tooltipTextView.setTextColor(getResources().getColor(R.color.dralefen_white));
        tooltipTextView.setTextSize(14.0f);
        tooltipTextView.setGravity(Gravity.CENTER);
        // The tooltip is at least as tall as the final thumbnail bubble.
        tooltipTextView.setMinHeight(dpToPixels(DralefenGalleryPreview.FINAL_DIAMETER));
        tooltipTextView.setPadding(dpToPixels(12), dpToPixels(2), dpToPixels(12), dpToPixels(2));

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        lp.setMargins(dpToPixels(16), 0, dpToPixels(16), (int) fittedImageBottomOffset + dpToPixels(16));
        tooltipTextView.setLayoutParams(lp);

        addView(tooltipTextView);
    }

    /**
     * Handle a user selected the picture preview in the gallery.
     * This will initialize animations to 1.) "pop" the image and 2.) transition to a circle.
     *
     * @param v The tapped preview image.
     */
    @Override
    public void onClick(View v) {

        // Cleared first so that a second tap cannot notify the listener again or restart the
        // animation.
        v.setOnClickListener(null);
        setBackgroundColor(Color.TRANSPARENT);

        if (listener != null) {
            listener.onGalleryPreviewTap(DralefenGalleryPreview.this, imageUri);
        }

        // The preview fills this layer, so the layer's centre is also the preview's centre.
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        // The reveal runs from half the layer's height down to CIRCLE_RADIUS pixels, e.g. from 900
        // to 200 on an 1800 px high layer.
        int initialRadius = getHeight() / 2;
        removeView(tooltipTextView); // Remove tooltip text

        // Kept in a field so onViewDetachedFromWindow can cancel it.
        previewAnim = CodeDetail_ViewAnimationUtils.createReveal(preview, centerX, centerY, initialRadius, DralefenGalleryPreview.CIRCLE_RADIUS);
        previewAnim.setDuration(DURATION_ANIM_PREVIEW);
        previewAnim.addListener(previewAnimListener);
        previewAnim.start();
    }

    /**
     * Convert device specific dp for use with views in Dralefen
     *
     * @return Values sized according to device's specifications
     */
    public float dpToPx(float aDpVal) {
        // Example: 16 dp at density 2.0 is 32 px.
        return aDpVal * getResources().getDisplayMetrics().density;
    }

    /**
     * Convert device specific dp for use with views in Dralefen
     *
     * @return Values sized according to device's specifications
     */
    private int dpToPixels(int dp) {
        // The cast truncates: 2 dp at density 1.33 gives 2.66, returned as 2.
        return (int) this.dpToPx(dp);
    }

    /**
     * Create a circular bitmap that is scaled up or down from Uri image's natural size to fill a
     * circular view that will be used in an animation to transition from rectangle to circle.
     *
     * @return Bitmap that matches a frame of the final animation, cropped to a circle shape to
     * match the circular view, or null if the image could not be loaded.
     */
    private Bitmap getScaledCircularBitmapFromUri() {

        // Stays null when the image cannot be read, and the caller then shows an empty thumbnail.
        Bitmap bitmap = null;
        try {
            //Create expansive scaledBitmap that might be much larger than the view it will reside in
            Bitmap expansiveBitmap = MediaStore.Images.Media
                    .getBitmap(getContext().getContentResolver(), imageUri);

            if (expansiveBitmap != null) {
                float viewHeight = preview.getHeight();
                float viewWidth = preview.getWidth();
                float expansiveBitmapHeight = expansiveBitmap.getHeight();
                float expansiveBitmapWidth = expansiveBitmap.getWidth();

                float ratioHeight = viewHeight / expansiveBitmapHeight;
                float ratioWidth = viewWidth / expansiveBitmapWidth;
                float newWidth = expansiveBitmapWidth * ratioHeight;

                //ScaleType == fitCenter. Fit the bitmap to the view's height if it then fits its width
                boolean fitsWidth = newWidth < viewWidth;
                if (!fitsWidth) {
                    // This will happen with a wide image; fit it to the view's width instead.
                    newWidth = expansiveBitmapWidth * ratioWidth;
                }

                float newHeight;
                if (fitsWidth) {
                    newHeight = expansiveBitmapHeight * ratioHeight;
                } else {
                    newHeight = expansiveBitmapHeight * ratioWidth;
                }

                // Sizes are truncated to whole pixels. A size that truncates to 0 makes
                // createScaledBitmap throw IllegalArgumentException, which the IOException handler
                // does not catch.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(expansiveBitmap, (int) newWidth, (int) newHeight, false);

                if (scaledBitmap != null) {
                    bitmap = bitmapUtils.cropToCircle(scaledBitmap, DralefenGalleryPreview.CIRCLE_RADIUS);
                }
            }

        } catch (IOException e) {
            //Allow set bitmap to remain null
        }

        return bitmap;
    }

    /**
     * The animation will display a bitmap that will be contained by a view defined here.
     *
     * @return Constrained view that will fit image while we transition from rectangle to circle.
     * @see #getScaledCircularBitmapFromUri()
     */
    private FrameLayout.LayoutParams getThumbnailLayoutParams() {
        // 400 by 400 pixels, centred: the same circle the reveal ends on, with radius 200 around
        // the layer's centre.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (2 * DralefenGalleryPreview.CIRCLE_RADIUS), (int) (2 * DralefenGalleryPreview.CIRCLE_RADIUS));
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    /**
     * Builds the animation that shrinks the thumbnail, moves it down and fades it out.
     *
     * @return Animation to be set onto the thumbnail view
     * @see #getThumbnailLayoutParams()
     */
    private AnimationSet createThumbnailAnimation() {
        AnimationSet set = new AnimationSet(true);
        // Example: at density 2.0, 40 dp is 80 px, so the scale is 80 / 400 = 0.2.
        float animatedThumbnailScaleRatio = dpToPixels(FINAL_DIAMETER) / (float) (2 * CIRCLE_RADIUS);

        // Example: on an 1800 px high layer with scale 0.2, the thumbnail moves 900 + 40 = 940 px
        // down.
        float endPointY = getHeight() / 2F + CIRCLE_RADIUS * animatedThumbnailScaleRatio;

        //Step 1: Shrink thumbnail to its final size
        ScaleAnimation scaleAnim = new ScaleAnimation(1f, animatedThumbnailScaleRatio, 1f, animatedThumbnailScaleRatio, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scaleAnim.setDuration(DURATION_ANIM_THUMBNAIL);
        set.addAnimation(scaleAnim);

        //Step 2: Move thumbnail down
        TranslateAnimation translateAnim = new TranslateAnimation(0, 0, 0, endPointY);
        translateAnim.setDuration(DURATION_ANIM_THUMBNAIL);
        // Start offsets chain the stages: scale runs from 0 to 200 ms, the move from 200 to 400
        // ms, and the fade from 400 to 600 ms.
        translateAnim.setStartOffset(DURATION_ANIM_THUMBNAIL);
        set.addAnimation(translateAnim);

        //Step 3: Fade thumbnail out
        final AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0f);
        alphaAnim.setDuration(DURATION_ANIM_THUMBNAIL);
        alphaAnim.setStartOffset(DURATION_ANIM_THUMBNAIL * 2);
        set.addAnimation(alphaAnim);

        set.setAnimationListener(thumbnailAnimListener);

        // Keep the final transformation once the animation ends
        set.setFillAfter(true);
        return set;
    }

    /**
     * This listener dismisses the layer and updates the view.
     */
    private DralefenAnimationListener thumbnailAnimListener = new DralefenAnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            // Remove the layer
            removeAllViews();
            // Hides the whole layer once the thumbnail has faded.
            setVisibility(GONE);
        }
    };

    /**
     * Once the circular reveal ends, replaces the preview with a thumbnail and animates it away.
     */
    private AnimatorListenerAdapter previewAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {

            //When the preview image reaches the final circular size, set a thumbnail image on top
            //The thumbnail will animate down and become a bubble
            thumbnail = (ImageView) View.inflate(getContext(), R.layout.dralefen_gallery_preview_thumbnail, null);
            // The full image is decoded here on the main thread; a null result leaves the
            // thumbnail blank.
            thumbnail.setImageBitmap(getScaledCircularBitmapFromUri());
            thumbnail.setLayoutParams(getThumbnailLayoutParams());
            // CENTER draws the bitmap at its own size, centred in the frame, without scaling.
            thumbnail.setScaleType(ImageView.ScaleType.CENTER);
            addView(thumbnail);

            //Need to hide previewImageView so we don't see its square border
            if (preview != null) {
                preview.setVisibility(View.INVISIBLE);
            }

            // Kept in a field so onViewDetachedFromWindow can cancel it.
            thumbnailAnim = createThumbnailAnimation();
            //Transform thumbnail into smaller bubble
            thumbnail.setAnimation(thumbnailAnim);
            thumbnailAnim.start();
        }
    };

}
