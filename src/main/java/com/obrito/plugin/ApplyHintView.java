package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Container for hint popups / web views.
 */
public class ApplyHintView extends LinearLayout {

    /**
     * Only the most recently shown view keeps a provider; older views are detached in show().
     */
    private WebView webView;
    private TextView titleView;
    private ApplyHintProvider provider;

    public ApplyHintView(Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LayoutInflater.from(getContext()).inflate(R.layout.sypi_apply_hint, this, true);

        webView = findViewById(R.id.hintWebView);
        titleView = findViewById(R.id.tvTitle);

        ViewUtils.setupWebView(this, webView);
    }

    public void reload() {
        PlugInConfig config = PlugInConfig.getInstance();
        titleView.setBackgroundColor(ColorStyles.getNavBackgroundColor(config, "apply_nav_bg_color"));
        ColorStyles.applyFontColor(titleView);
        // The provider is null before setProvider or after a newer view replaced this one, and
        // then only the colors are refreshed.
        if (null != provider) {
            webView.loadUrl(provider.getHintUrl());
        }
    }

    void setText(String text) {
        titleView.setText(text);
    }

    void setProvider(ApplyHintProvider provider) {
        this.provider = provider;
    }

    public static class ApplyHintProvider implements ScreenFactory {
        /**
         * Starts empty, so the first show() has no previous view to detach.
         */
        private WeakReference<ApplyHintView> viewRef = new WeakReference<>(null);
        private String scriptValue;
        private String scriptType;

        @Override
        public View createView(Context context) {
            return show(context);
        }

        public synchronized ApplyHintView show(Context context) {
            ApplyHintView currentView = new ApplyHintView(context);
            ApplyHintView lastView = viewRef.get();
            // Detach the previous view so a later reload on it no longer loads this provider's
            // hint.
            if (null != lastView) {
                lastView.setProvider(null);
            }
            // Weak, so the provider does not keep a discarded view alive.
            viewRef = new WeakReference<>(currentView);
            // The provider must be set before reload(), or reload() skips loading the URL.
            currentView.setProvider(this);
            currentView.setText(scriptValue);
            currentView.reload();
            return currentView;
        }

        public void setScript(String scriptValue, String scriptType) {
            this.scriptType = scriptType;
            this.scriptValue = scriptValue;
        }

        @Override
        public boolean hasToolbar() {
            return true;
        }

        /**
         * The URL comes from scriptType, while scriptValue is used as the title text.
         */
        String getHintUrl() {
            return ScriptManager.getInstance().getAssetUrl(scriptType);
        }
    }
}
