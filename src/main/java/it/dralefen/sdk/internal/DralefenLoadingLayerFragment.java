/*
 * Shows a looping loading animation tinted with the theme's accent color, the captured thumbnail
 * and a growing set of tags while a search runs. onViewCreated finds the views and builds the
 * animation. onResume registers the restart callback, starts the animation and subscribes to the
 * view model's bitmap and tag properties, and onPause undoes each of these. Incoming tags are
 * added to the container without repeating ones already shown, and the view flipper switches to
 * the tag page once any exist.
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import it.dralefen.sdk.R;

import java.util.List;

public class DralefenLoadingLayerFragment extends DralefenBaseLayerFragment {

    private AppCompatImageView loading;
    private AnimatedVectorDrawableCompat animation;
    private DralefenTappableThumbnail imageView;
    private ViewFlipper viewFlipper;
    private ViewGroup tagsContainer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (layerListener != null) {
            // Passing null clears the title while loading.
            layerListener.onTitleUpdate(null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dralefen_loading_layer, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loading = view.findViewById(R.id.dralefenLoadingLayer_imageView_loading);
        imageView = view.findViewById(R.id.dralefenLoadingLayer_imageView);
        viewFlipper = view.findViewById(R.id.dralefenLoadinglayer_viewFlipper);
        tagsContainer = view.findViewById(R.id.dralefenLoadingLayer_viewGroup_tagsContainer);

        setupAnimation();
    }

    /**
     * Needs loading to be found first, which onViewCreated does before calling it. SRC_IN tints
     * the drawable to the accent color while keeping its shape's alpha.
     */
    public void setupAnimation() {

        animation = AnimatedVectorDrawableCompat.create(getContext(), R.drawable.dralefen_anim_vector_ic_loading);
        int accentColor = theme.getGlobalAccentColor();
        animation.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        loading.setImageDrawable(animation);
    }

    @Override
    public String getLayerId() {
        return "dralefen.layer.default.loading";
    }

    @Override
    public void onResume() {
        super.onResume();

        // The callback is registered before start so that the end of the first run already
        // triggers a restart; onPause unregisters it before stopping.
        animation.registerAnimationCallback(animationCallback);
        animation.start();

        if (viewModel instanceof DralefenLoadingLayerViewModel) {
            DralefenLoadingLayerViewModel vm = (DralefenLoadingLayerViewModel) viewModel;

            vm.getBitmapProperty().addObserver(bitmapObserver);
            vm.getTagsProperty().addObserver(tagsObserver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        animation.unregisterAnimationCallback(animationCallback);
        animation.stop();

        if (viewModel instanceof DralefenLoadingLayerViewModel) {
            DralefenLoadingLayerViewModel vm = (DralefenLoadingLayerViewModel) viewModel;

            vm.getBitmapProperty().removeObserver(bitmapObserver);
            vm.getTagsProperty().removeObserver(tagsObserver);
        }
    }

    //Implements the logic to infinitely repeat the animation of the ImageView.
    private Animatable2Compat.AnimationCallback animationCallback = new Animatable2Compat.AnimationCallback() {
        @Override
        public void onAnimationEnd(final Drawable drawable) {
            // Once the fragment is detached the loop is not restarted, which ends it.
            if (!isAdded()) {   //fragment unmounted but still alive..
                return;
            }
            // The restart is posted to the main looper, so it runs after this end callback returns
            // rather than inside it.
            new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            ((Animatable) drawable).start();
                        }
                    });
        }
    };

    private DralefenViewModelObserver<Bitmap> bitmapObserver = new DralefenViewModelObserver<Bitmap>() {
        // Each bitmap replaces the thumbnail shown.
        public void onChanged(Bitmap object) {
            imageView.setImageBitmap(object);
        }
    };

    private DralefenViewModelObserver<List<String>> tagsObserver = new DralefenViewModelObserver<List<String>>() {
        public void onChanged(final List<String> tags) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Terms already shown are removed from the incoming list itself, then one tag
                    // view is inflated per remaining term. For example, with "a" and "b" displayed
                    // and ["b", "c"] arriving, only "c" is added.
                    if (tags != null && !tags.isEmpty()) {

                        // remove tags from tags list if they already exist in the container.
                        for (int i = 0; i < tagsContainer.getChildCount(); i++) {
                            View child = tagsContainer.getChildAt(i);
                            if(child != null) {
                                TextView textView = child.findViewById(R.id.dralefenTag_textView);
                                if(textView != null && textView.getText() != null) {
                                    tags.remove(textView.getText().toString());
                                }
                            }
                        }

                        for (String term : tags) {
                            View childView = getLayoutInflater().inflate(R.layout.dralefen_tag_view, null);
                            TextView textView = childView.findViewById(R.id.dralefenTag_textView);
                            textView.setText(term);
                            // Each tag background gets the same accent tint as the animation.
                            textView.getBackground().setColorFilter(theme.getGlobalAccentColor(), PorterDuff.Mode.SRC_IN);
                            tagsContainer.addView(childView);
                        }

                        // Page 1 of the flipper holds the tags and is shown once the container has
                        // any children; otherwise page 0 stays.
                        viewFlipper.setDisplayedChild(tagsContainer.getChildCount() > 0 ? 1 : 0);
                    } else {
                        // A null or empty list removes every tag view and leaves the flipper page
                        // as it is.
                        tagsContainer.removeAllViews();
                    }
                }
            });
        }
    };
}
