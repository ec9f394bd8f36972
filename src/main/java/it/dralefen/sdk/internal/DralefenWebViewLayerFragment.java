/*
 * Hosts a DralefenWebView as the result-detail layer. It loads URLs published by a
 * DralefenWebViewLayerViewModel, forwards page titles to the layer listener, and turns share
 * clicks into a system share chooser. The URL observer is registered only between onResume and
 * onPause, so URL changes reach the web view only while the fragment is resumed.
 */
package it.dralefen.sdk.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ShareCompat;

import it.dralefen.sdk.R;

public class DralefenWebViewLayerFragment extends DralefenBaseLayerFragment implements DralefenWebViewListener {

    private DralefenWebView webView;

    /**
     * Delegates to webView, which is set in onViewCreated; the observer is attached only in
     * onResume, after the view exists.
     */
    private DralefenViewModelObserver<String> urlObserver = new DralefenViewModelObserver<String>() {
        @Override
        public void onChanged(String url) {
            loadUrl(url);
        }

        public void loadUrl(String url) {
            webView.loadUrl(url);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Passes a null title on attach; the real title arrives later through onPageTitleLoaded.
        if (layerListener != null) {
            layerListener.onTitleUpdate(null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dralefen_web_view_layer, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.dralefenWebViewLayer_dralefenWebView);
        webView.setListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any other view-model type is ignored, and the web view then receives no URL.
        if (viewModel instanceof DralefenWebViewLayerViewModel) {
            ((DralefenWebViewLayerViewModel) viewModel).getUrlProperty().addObserver(urlObserver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (viewModel instanceof DralefenWebViewLayerViewModel) {
            ((DralefenWebViewLayerViewModel) viewModel).getUrlProperty().removeObserver(urlObserver);
        }
    }

    /**
     * Returns false when the web view has no history to go back to.
     */
    @Override
    public boolean onBackPressed() {
        return webView.onBackPressed();
    }

    @Override
    public void onPageTitleLoaded(String title) {
        if (layerListener != null) {
            layerListener.onTitleUpdate(title);
        }
    }

    /**
     * Shares the URL as plain text through the system chooser; it does nothing when the fragment
     * is not attached to an activity.
     */
    @Override
    public void onShareUrlClick(String url) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        ShareCompat.IntentBuilder.from(activity)
                .setText(url)
                .setType("text/plain")
                .startChooser();
    }

    @Override
    public String getLayerId() {
        return "dralefen.layer.default.result_detail";
    }
}
