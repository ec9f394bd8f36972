/*
 * Hosts a single WebView as the fragment's whole view, forwarding pause and resume to it and
 * destroying it with the fragment. getWebView hands it out only between onCreateView and
 * onDestroyView, tracked by the webViewReady flag, and returns null otherwise.
 */
package com.welsavel.sdk.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WebViewFragment extends Fragment {

    private WebView webView;
    private boolean webViewReady;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A WebView left from an earlier view creation is destroyed before the new one replaces
        // it.
        if (webView != null) {
            webView.destroy();
        }
        webView = new WebView(getActivity());

        webViewReady = true;

        return webView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
        }
        webView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The WebView object lives on until onDestroy, but clearing the flag stops getWebView from
        // returning it while no view is attached.
        webViewReady = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    public WebView getWebView() {
        return webViewReady ? webView : null;
    }
}
