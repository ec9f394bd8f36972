/*
 * Shows an error screen whose alert icon, two images, error code, headline and subtitle are driven
 * by a DralefenErrorLayerViewModel, and turns the OK tap into a layer event for the delegate.
 * Views are looked up and tinted in onViewCreated. Six observers, one per view-model property, are
 * then attached in onResume and detached in onPause, so property changes reach the views only
 * while the fragment is resumed. Each observer writes straight to a view field, which relies on
 * onViewCreated having run before onResume. On attach, the layer also clears the host's title.
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import it.dralefen.sdk.R;

/**
 * Error layer whose views follow DralefenErrorLayerViewModel through observers that are attached only
 * while the fragment is resumed.
 */
public class DralefenErrorLayerFragment extends DralefenBaseLayerFragment {

    /**
     * Reports the OK tap as a layer event with the id "dralefen.error.button.ok" and no payload. The
     * delegate decides what happens next.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            eventDelegate.onLayerEvent(
                new DralefenLayerEvent(DralefenErrorLayerFragment.this, "dralefen.error.button.ok", null)
            );
        }
    };

    /**
     * Hides the alert icon only for a system error: true gives GONE, while false or null leaves it
     * VISIBLE.
     */
    private DralefenViewModelObserver<Boolean> isSystemErrorObserver = new DralefenViewModelObserver<Boolean>() {
        @Override
        public void onChanged(Boolean property) {
            updateAlertIcon(property);
        }

        public void updateAlertIcon(Boolean isSystemError) {
            alertIcon.setVisibility(isSystemError != null && isSystemError ? View.GONE : View.VISIBLE);
        }
    };

    /**
     * A null bitmap both clears the image and takes the view out of layout with GONE. Any other
     * bitmap is shown.
     */
    private DralefenViewModelObserver<Bitmap> searchErrorImageObserver = new DralefenViewModelObserver<Bitmap>() {
        @Override
        public void onChanged(Bitmap property) {
            updateSearchErrorImage(property);
        }

        public void updateSearchErrorImage(Bitmap bitmap) {
            searchErrorImageView.setImageBitmap(bitmap);
            searchErrorImageView.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Follows the same rule as the search image, applied to the system-error view. Both views are
     * visible at once if both properties hold a bitmap.
     */
    private DralefenViewModelObserver<Bitmap> systemErrorImageObserver = new DralefenViewModelObserver<Bitmap>() {
        @Override
        public void onChanged(Bitmap property) {
            updateSystemErrorImage(property);
        }

        public void updateSystemErrorImage(Bitmap bitmap) {
            systemErrorImageView.setImageBitmap(bitmap);
            systemErrorImageView.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
        }
    };

    private DralefenViewModelObserver<Integer> errorCodeObserver = new DralefenViewModelObserver<Integer>() {
        @Override
        public void onChanged(Integer property) {
            updateErrorCode(property);
        }

        // A null code is shown as 0, so the format string always gets an integer argument. For
        // example, 404 fills the resource text with 404, and null fills it with 0. getString needs
        // an attached fragment, which holds because observers are only registered while resumed.
        public void updateErrorCode(Integer integer) {
            code.setText(
                String.format(
                    getString(R.string.dralefen_debug_layer_error_errorCode),
                    integer != null ? integer : 0
                )
            );
        }
    };

    private DralefenViewModelObserver<String> errorHeadlineObserver = new DralefenViewModelObserver<String>() {
        @Override
        public void onChanged(String property) {
            updateErrorHeadline(property);
        }

        public void updateErrorHeadline(String text) {
            // TextView treats a null text as empty, so a null headline blanks the view instead of
            // failing.
            headline.setText(text);
        }
    };

    private DralefenViewModelObserver<String> errorSubtitleObserver = new DralefenViewModelObserver<String>() {
        @Override
        public void onChanged(String property) {
            updateErrorSubtitle(property);
        }

        public void updateErrorSubtitle(String text) {
            subtitle.setText(text);
        }
    };

    /**
     * These view references are filled in onViewCreated and read by the observers above.
     */
    private AppCompatImageView alertIcon;
    private AppCompatImageView searchErrorImageView;
    private AppCompatImageView systemErrorImageView;
    private FrameLayout closeBtn;
    private TextView closeText;
    private TextView code;
    private TextView headline;
    private TextView subtitle;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The title is cleared with null only when a listener is already set at attach time.
        if (layerListener != null) {
            layerListener.onTitleUpdate(null);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_dralefen_error_layer, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        alertIcon = view.findViewById(R.id.dralefenErrorLayer_imageView_alert);
        searchErrorImageView = view.findViewById(R.id.dralefenErrorLayer_imageView_searchError);
        systemErrorImageView = view.findViewById(R.id.dralefenErrorLayer_imageView_systemError);
        closeBtn = view.findViewById(R.id.dralefenErrorLayer_viewGroup_closeButton);
        closeText = view.findViewById(R.id.dralefenErrorLayer_textView_close);
        code = view.findViewById(R.id.dralefenErrorLayer_textView_errorCode);
        headline = view.findViewById(R.id.dralefenErrorLayer_textView_errorHeadline);
        subtitle = view.findViewById(R.id.dralefenErrorLayer_textView_errorSubtitle);
        // SRC_IN recolours the drawable's opaque pixels with the theme colour and keeps its shape,
        // so the same icon asset can follow any theme.
        alertIcon.getBackground().setColorFilter(
                theme.getGlobalErrorColor(),
                PorterDuff.Mode.SRC_IN
        );

        closeBtn.getForeground().setColorFilter(
                theme.getGlobalAccentColor(),
                PorterDuff.Mode.SRC_IN
        );

        // The click listener is set here, after the views exist, so a tap can only fire once the
        // layout is inflated.
        closeBtn.setOnClickListener(closeClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // For a null view model or one of another type, nothing is bound and the views keep their
        // layout defaults.
        if (viewModel instanceof DralefenErrorLayerViewModel) {
            DralefenErrorLayerViewModel model = (DralefenErrorLayerViewModel) viewModel;
            model.getSystemError().addObserver(isSystemErrorObserver);
            model.getSearchErrorImage().addObserver(searchErrorImageObserver);
            model.getSystemErrorImage().addObserver(systemErrorImageObserver);
            model.getErrorCode().addObserver(errorCodeObserver);
            model.getErrorHeadline().addObserver(errorHeadlineObserver);
            model.getErrorSubtitle().addObserver(errorSubtitleObserver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // This mirrors onResume exactly. Because the view-model getters return the same property
        // instances each time, each remove targets the observer that was added.
        if (viewModel instanceof DralefenErrorLayerViewModel) {
            DralefenErrorLayerViewModel model = (DralefenErrorLayerViewModel) viewModel;
            model.getSystemError().removeObserver(isSystemErrorObserver);
            model.getSearchErrorImage().removeObserver(searchErrorImageObserver);
            model.getSystemErrorImage().removeObserver(systemErrorImageObserver);
            model.getErrorCode().removeObserver(errorCodeObserver);
            model.getErrorHeadline().removeObserver(errorHeadlineObserver);
            model.getErrorSubtitle().removeObserver(errorSubtitleObserver);
        }
    }

    @Override
    public String getLayerId() {
        // This constant identifies the layer, and events from it carry this fragment as their
        // source.
        return "dralefen.layer.default.error";
    }
}
