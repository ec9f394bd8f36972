/*
 * Shows a full-size page with an optional title bar above a WebView whose loading progress drives
 * a progress bar. The view is set up once in the constructor, then callers set the title, load a
 * URL and use canGoBack and goBack for back navigation within the page history.
 */
package com.obrito.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WebPageView
    extends LinearLayout {

    private TextView titleText;
    private WebView webView;
    private ViewUtils.ProgressWebChromeClient chromeClient;

    public WebPageView(Context context) {
        super(context);
        initViews();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        this.setOrientation(VERTICAL);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LayoutInflater.from(getContext()).inflate(R.layout.sypi_web, this, true);

        titleText = this.findViewById(R.id.sypi_web_text_title);
        chromeClient = new ViewUtils.ProgressWebChromeClient();
        // The progress bar is handed to the chrome client before the client is attached, so
        // progress from the first load can reach it.
        chromeClient.progressBar = this.<ProgressBar> findViewById(R.id.webProgressBar);

        webView = this.findViewById(R.id.sypi_web_view);

        ColorStyles.applyBackgroundColor(titleText, "background_color_subnav");
        ColorStyles.applyFontColor(titleText, "font_color_subnav");

        // The shared ViewUtils setup runs before the chrome client is set, so the client set here
        // is the one in use.
        ViewUtils.setupWebView(this, webView);

        webView.setWebChromeClient(chromeClient);
    }

    /**
     * Resolves the string resource id and uses the String overload, so the same hide rule applies.
     */
    public void setTitle(int title) {
        setTitle(getResources().getString(title));
    }

    /**
     * A null or empty title hides the title bar; any other text shows it.
     */
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title))
            titleText.setVisibility(GONE);
        else
            titleText.setVisibility(VISIBLE);

        titleText.setText(title);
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
}
