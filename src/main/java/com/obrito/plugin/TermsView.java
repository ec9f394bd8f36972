/*
 * Shows the full terms in a web view, with a title bar and a "Download Terms" link. Content comes
 * either from an HTML string through `loadHtml` or from a URL through `loadUrl`. A progress bar
 * tracks the load through `ViewUtils.ProgressWebChromeClient`. The link reports to the
 * `TermsViewListener`. `canGoBack` and `goBack` expose the web view's history, so a caller can
 * step back through its pages.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;

public class TermsView extends FrameLayout {

    private TextView titleLabel;
    private TextView downloadLink;
    private WebView webView;
    private ViewUtils.ProgressWebChromeClient progressClient;

    /**
     * Package-visible and read from the span's click handler, so it may be null until
     * `setListener` is called.
     */
    TermsViewListener listener;

    public TermsView(Context context) {
        super(context);
        initViews();
    }

    public void setListener(TermsViewListener listener) {
        this.listener = listener;
    }

    private void initViews() {

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.sypi_apply_terms_conditions, this, true);

        titleLabel = findViewById(R.id.tvTitle);
        downloadLink = findViewById(R.id.lnkDownloadTerms);
        progressClient = new ViewUtils.ProgressWebChromeClient();
        // The progress bar is given to the chrome client before that client is attached to the web
        // view below.
        progressClient.progressBar = findViewById(R.id.webProgressBar);
        webView = findViewById(R.id.sypi_web_view);

        ViewUtils.setupWebView(this, webView);
        // Set after `ViewUtils.setupWebView`, so any chrome client set by that call is replaced by
        // this progress client.
        webView.setWebChromeClient(progressClient);

    }

    public void applyStrings() {

        final PlugInConfig config = PlugInConfig.getInstance();

        // The title gets the navigation bar background colour from config, plus a font colour.
        titleLabel.setBackgroundColor(ColorStyles.getNavBackgroundColor(config, "apply_nav_bg_color"));

        titleLabel.setText(config.getString("apply_terms_download_title_label_text", "Terms & Conditions"));
        ColorStyles.applyFontColor(titleLabel);

        final int color = ColorStyles.getLinkColor("apply_terms_download_link_text_color");
        ColorStyles.applyClickableSpan(downloadLink, downloadSpan, config.getString("apply_terms_download_link_text", "Download Terms"), color);

    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    public void loadHtml(String html) {
        // Loads the HTML as base64-encoded inline data with the text/html type and utf-8 charset,
        // not from a URL.
        webView.loadData(Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING),
                "text/html; charset=utf-8", "base64");
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    // =========================================================================
    // interfaces
    // =========================================================================

    public interface TermsViewListener extends ActionHandler, ScreenFactory {
        void onDownloadClick();
    }

    // =========================================================================
    // inner classes
    // =========================================================================

    private final ClickableSpan downloadSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            // Reads the field once into a local, so the null check and the call use the same
            // listener even if `setListener` runs in between.
            final TermsViewListener l = listener;
            if (l != null) {
                l.onDownloadClick();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Does not call the base method, so the span neither underlines the link nor sets its
            // colour. Only the underline is switched off here.
            ds.setUnderlineText(false);
        }
    };

}
