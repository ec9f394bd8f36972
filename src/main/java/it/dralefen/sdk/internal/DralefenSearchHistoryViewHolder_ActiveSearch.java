/*
 * Shows a search that is still running: the item's bitmap, plus a small loading animation that
 * keeps replaying. The constructor looks up the image, loading and container views once. bind
 * builds a fresh animated drawable for the loading view, attaches the shared callback and starts
 * it. The callback then restarts the drawable each time a run ends, which makes it loop.
 */
package it.dralefen.sdk.internal;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import it.dralefen.sdk.R;

class DralefenSearchHistoryViewHolder_ActiveSearch extends DralefenSearchHistoryViewHolder_Base {

    ViewGroup container;
    private DralefenRoundedRectImageView imageView;
    private AppCompatImageView loadingImageView;
    private AnimatedVectorDrawableCompat loadingDrawable;
    /**
     * One callback is shared by every drawable this holder creates. When an animation ends, it
     * posts a restart to the main thread's queue instead of calling start from inside the callback
     * itself.
     */
    private Animatable2Compat.AnimationCallback animationCallback = new Animatable2Compat.AnimationCallback() {
        @Override
        public void onAnimationEnd(final Drawable drawable) {
            // Without a loading view the drawable is not restarted, so the loop stops here.
            if (loadingImageView == null) {
                return;
            }

            // Restart the loading animation so it loops
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ((Animatable) drawable).start();
                }
            });
        }
    };

    DralefenSearchHistoryViewHolder_ActiveSearch(View itemView) {
        super(itemView);

        imageView = itemView.findViewById(R.id.dralefenSearchHistoryListItemActiveSearch_imageView);
        loadingImageView = itemView.findViewById(R.id.dralefenSearchHistoryListItemActiveSearch_imageView_loading);
        container = itemView.findViewById(R.id.dralefenSearchHistoryListItemActiveSearch_viewGroup_container);
    }

    @Override
    void bind(DralefenSearchHistoryModel_Base model) {
        // Models of any other type are ignored, so the views keep whatever an earlier bind set.
        if (model instanceof DralefenSearchHistoryModel_ActiveSearch) {
            DralefenSearchHistoryModel_ActiveSearch activeSearch = (DralefenSearchHistoryModel_ActiveSearch) model;

            imageView.setImageBitmap(activeSearch.getBitmap());

            // Each bind creates its own drawable and starts its own run of the loop, instead of
            // reusing the previous one.
            loadingDrawable = AnimatedVectorDrawableCompat.create(loadingImageView.getContext(), R.drawable.dralefen_anim_vector_ic_loading_small);
            loadingDrawable.registerAnimationCallback(animationCallback);
            loadingImageView.setImageDrawable(loadingDrawable);
            loadingDrawable.start();

            // The container background comes from the shared theme the base class read at
            // construction.
            container.setBackgroundColor(theme.getSecondaryBackgroundColor());
        }
    }
}
