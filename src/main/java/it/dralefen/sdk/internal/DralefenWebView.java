/*
 * A browser view with navigation controls. Every constructor inflates the dralefen_web_view layout
 * into this LinearLayout and reads the theme. onFinishInflate then looks up the progress bar, the
 * four control groups and the WebView, enables JavaScript, tints the bar with the accent color,
 * and wires the click handlers and web clients. Page progress drives the bar, while loaded page
 * titles and share clicks are passed out through DralefenWebViewListener. Until onFinishInflate
 * has run, webView is null, and loadUrl and onBackPressed do nothing.
 */
package it.dralefen.sdk.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import it.dralefen.sdk.R;

public class DralefenWebView extends LinearLayout {

    /**
     * Read in initView during construction, so it is set before onFinishInflate uses the accent
     * color.
     */
    private DralefenThemeImpl theme;

    private DralefenWebViewListener listener;

    /**
     * The last URL passed to loadUrl, not the page currently shown; it is used only to skip
     * repeated requests.
     */
    private String url;
    private ProgressBar progressBar;
    private ViewGroup back;
    private ViewGroup forward;
    private ViewGroup reload;
    private ViewGroup share;
    private WebView webView;

    public DralefenWebView(Context context) {
        super(context);
        initView();
    }

    public DralefenWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DralefenWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(21)
    public DralefenWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        progressBar = findViewById(R.id.dralefenWebView_progressBar);

        back = findViewById(R.id.dralefenWebView_viewGroup_back);
        forward = findViewById(R.id.dralefenWebView_viewGroup_forward);
        reload = findViewById(R.id.dralefenWebView_viewGroup_reload);
        share = findViewById(R.id.dralefenWebView_viewGroup_share);

        webView = findViewById(R.id.dralefenWebView_webView);

        webView.getSettings().setJavaScriptEnabled(true);

        // The cast requires the bar's progress drawable to be a LayerDrawable. Only the layer at
        // index 1 is tinted; SRC_IN keeps that layer's shape and replaces its color.
        LayerDrawable ld = (LayerDrawable) progressBar.getProgressDrawable();
        ld.getDrawable(1).setColorFilter(theme.getGlobalAccentColor(), PorterDuff.Mode.SRC_IN);

        bindControls();
        bindWebClients();
    }

    /**
     * Skips a null or empty URL and any URL equal to the last one requested, so loadUrl(a) twice
     * loads once. After the user navigates away, loadUrl(a) still does nothing, because navigation
     * does not update url.
     */
    public void loadUrl(String url) {
        if (webView == null) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (url.equals(this.url)) {
            return;
        }

        this.url = url;
        webView.loadUrl(url);
    }

    /**
     * Returns true only when a history step was taken; it returns false when there is no web view
     * or no history.
     */
    public boolean onBackPressed() {
        if (webView == null) {
            return false;
        }

        if (!webView.canGoBack()) {
            return false;
        }

        webView.goBack();

        return true;
    }

    public void setListener(DralefenWebViewListener listener) {
        this.listener = listener;
    }

    private void initView() {
        inflate(getContext(), R.layout.dralefen_web_view, this);

        theme = (DralefenThemeImpl) SharedInstanceManager.getInstance().getDralefenTheme();
    }

    private void bindControls() {
        // Back and forward clicks are ignored at the ends of history, and reload always reloads.
        // Share hands the listener the page's current URL, which may differ from url.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.reload();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onShareUrlClick(webView.getUrl());
                }
            }
        });
    }

    private void bindWebClients() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress runs from 0 to 100; the first update of each load re-shows the bar that
                // onPageFinished hid.
                if (progressBar.getVisibility() != VISIBLE) {
                    progressBar.setVisibility(VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the bar and passes the finished page's title to the listener.
                progressBar.setVisibility(GONE);

                if (listener != null) {
                    listener.onPageTitleLoaded(view.getTitle());
                }
            }
        });
    }
}
