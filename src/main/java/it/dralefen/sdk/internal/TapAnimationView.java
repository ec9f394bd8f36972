package it.dralefen.sdk.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import it.dralefen.sdk.internal.util.Logging;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a view at the position of the tap with the image frame data, and
 * facilitates the sequential animations on this tap
 * @see #animateTap(byte[], int, int, int)
 */
public class TapAnimationView extends RelativeLayout implements TapAnimationItemCompleteListener {

    public final static String TAG = "TapAnimationView";

    private TapAnimationCompleteListener listener;
    /**
     * Animation items that have not completed yet.
     */
    private List<BaseTapAnimationItem> items;
    // Whether an item's view is removed from this view when its animation
    // completes.
    private boolean shouldRemoveViewOnComplete = true;

    public TapAnimationView(Context context, TapAnimationCompleteListener listener, int tapX, int tapY) {
        super(context);
        this.listener = listener;
        // position the view relative to the tap point
        int newLeftCoordinate = (int)(tapX - 50.0F * context.getResources().getDisplayMetrics().density);
        int newTopCoordinate = (int)(tapY - 50.0F * context.getResources().getDisplayMetrics().density);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(newLeftCoordinate, newTopCoordinate, 0, 0);

        this.setLayoutParams(layoutParams);

        setTag(TAG);
    }

    public int getContainerHeight() {
        return getHeight();
    }

    public int getContainerWidth() {
        return getWidth();
    }

    @Override
    public void onItemAnimationComplete(final BaseTapAnimationItem item) {
        // Remove the item that just completed.
        if(this.items != null){
            // The item is removed before the emptiness check below, so the item that completes
            // last is the one that triggers onTapAnimationComplete.
            this.items.remove(item);
        }

        final View viewForRemoval = item.getView();

        // after each animation is completed -> remove the completed item's view
        if (viewForRemoval != null && shouldRemoveViewOnComplete) {
            // The view is posted to the main looper for removal, so it leaves the layout after
            // this callback returns, not during it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    removeView(viewForRemoval);
                }
            });
        }

        // This fires once no items remain. items is still null if no item was ever added. After
        // cancel() the listener is null, so nothing is reported.
        if(this.listener != null && (this.items == null || this.items.isEmpty())){
            this.listener.onTapAnimationComplete(this);
        }
    }

    /**
     * Start the animation on top of the view that will eventually dismiss
     * the animation view.
     * @param frameData The latest viewfinder frame data to be used in building
     *                  the thumbnail view.
     */
    public void animateTap(byte[] frameData, int height, int width, int rotation) {
        if (frameData != null) {
            // start the thumbnail view
            playThumbnailAnimation(frameData, height, width, rotation);
        } else {
            Logging.getInstance().w(TAG, "animateTap: frame data is null");
        }
    }

    public void moveToPoint(float destX, float destY) {
        ViewPropertyAnimator vAnimation = animate();

        // Offsets are taken from the current position. With no earlier translation, getX()=200 and
        // destX=50 give translationX(-150), which ends at x=50.
        float offsetX = getX() - destX;
        float offsetY = getY() - destY;

        vAnimation.setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(500)
                .translationX(-offsetX)
                .translationY(-offsetY);

    }

    public void cancel() {
        // The listener is cleared first, so items stopped below can no longer reach
        // onTapAnimationComplete.
        listener = null;

        if (items != null) {
            for (BaseTapAnimationItem item : items) {
                if (item != null) {
                    item.stopAnimation(this);
                }
            }
        }

        removeAllViews();
    }

    /**
     * Start the thumbnail animation item for the given frame.
     */
    private void playThumbnailAnimation(byte[] frameData, int height, int width, int rotation) {
        BaseTapAnimationItem animationItem = ThumbnailAnimationItem.createThumbnailItem(getContext(), this, frameData, height, width, rotation);

        // The item is added before it starts, so a completion reported while it runs finds it in
        // the list.
        addItem(animationItem);

        animationItem.startAnimation(TapAnimationView.this);
    }

    private void addItem(BaseTapAnimationItem item) {
        // The list is created on the first added item.
        if(this.items == null){
            this.items = new ArrayList<>();
        }

        this.items.add(item);
    }

    void setShouldRemoveViewOnComplete(boolean shouldRemove) {
        this.shouldRemoveViewOnComplete = shouldRemove;
    }
}
