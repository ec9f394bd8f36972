/*
 * Shows a terms-and-conditions review screen built from two `WebView`s. An off-screen hidden view
 * loads one page, and a 1024×640 snapshot of it is shown in `previewImage` with a fade to white on
 * its lower half. A visible bottom view loads a second page and then resizes itself to that page's
 * height through a JavaScript bridge named `sypi`. `loadUrls` starts both loads. The "view full
 * terms" and "accept" buttons report to the `TermsActionListener`.
 */
package com.obrito.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.http.SslError;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.UiThreadUtil;
import com.obrito.plugin.widget.StepProgressView;

import java.util.List;
import java.util.Locale;

public class ReviewTermsView extends RelativeLayout {

    public interface TermsActionListener extends ScreenFactory {
        void onViewFullTerms();
        void onAcceptTerms();
    }

    /**
     * Serves only as the monitor that `captureSnapshot` waits on.
     */
    private final Object lock = new Object();
    /**
     * Sets the fixed pixel size of the hidden web view and of its snapshot bitmap. At 4 bytes per
     * ARGB_8888 pixel, one snapshot takes 1024×640×4 = 2,621,440 bytes.
     */
    private final int width = 1024;
    private final int height = 640;
    /**
     * Fade colours for the snapshot overlay, going from fully transparent white to opaque white.
     */
    private final int[] gradientColors = new int[] {
            Color.argb(0,255,255,255),
            Color.argb(255,255,255,255)
    };

    private StepProgressView stepProgress;
    private ImageView previewImage;
    private ImageView selectIcon;
    private TextView titleLabel;
    private TextView requiredLabel;
    private TextView subHeader;
    private AppCompatButton viewTermsButton;
    private AppCompatButton acceptButton;
    private View contentView;
    private View progressGroup;

    private WebView hiddenWebView;
    private WebView webView;

    private TermsActionListener listener;

    public ReviewTermsView(Context context) {
        super(context);
        initViews(context);
    }

    public void setStepNames(List<String> stepNames) {
        stepProgress.setStepNames(stepNames);
        stepProgress.setCurrentStep(1);
    }

    public void setListener(TermsActionListener listener) {
        this.listener = listener;
    }

    public void applyStrings() {
        final PlugInConfig config = PlugInConfig.getInstance();
        requiredLabel.setText(config.getString("apply_reviewtc_required_label_text", "REQUIRED"));
        ColorStyles.applyFontColor(requiredLabel);
        titleLabel.setText(config.getString("apply_reviewtc_title_text", "Terms & Conditions"));
        ColorStyles.applyFontColor(titleLabel);
        subHeader.setText(config.getStringRes("apply_reviewtc_label_text", R.string.subHeaderText));
        ColorStyles.applyFontColor(subHeader);
        viewTermsButton.setText(config.getString("apply_full_terms_button_text", "View Full Terms & Conditions"));
        ColorStyles.applyButtonColors(viewTermsButton, "apply_full_terms_button_color", "apply_full_terms_button_text_color");
        acceptButton.setText(config.getString("apply_terms_button_text", "Accept Terms & Conditions"));
        ColorStyles.applyButtonColors(acceptButton, "apply_terms_button_color", "apply_terms_button_text_color");
        StepProgressView.applyNavStyle(stepProgress, progressGroup);
        final int iconColor = ColorStyles.getButtonColor("apply_ebilling_option_icon_color");
        selectIcon.setColorFilter(iconColor);
    }

    /**
     * Both loads are posted to the UI thread 50 ms later, because `WebView` calls must run on that
     * thread, and the hidden page is started first.
     */
    public void loadUrls(final String hiddenUrl, final String bottomUrl) {
        UiThreadUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                hiddenWebView.loadUrl(hiddenUrl);
                webView.loadUrl(bottomUrl);
            }
        }, 50);
    }

    /**
     * Order matters here. `setupBottomWebView` creates `acceptButton`, so its click listener can
     * only be attached after that call. The content view is added first so that the web view's
     * `BELOW` rule has `tncReviewGroup` to sit under.
     */
    private void initViews(Context context) {

        hiddenWebView = new WebView(context);
        setupHiddenWebView();

        ColorStyles.applyBackgroundColor(this, "background_color");

        final LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.sypi_review_terms_cond, this, false);
        progressGroup = contentView.findViewById(R.id.stepProgressGroup);
        stepProgress = contentView.findViewById(R.id.stepProgressView);
        previewImage = contentView.findViewById(R.id.tncPreviewImage);
        selectIcon = contentView.findViewById(R.id.icSelect);
        titleLabel = contentView.findViewById(R.id.tvTitle);
        requiredLabel = contentView.findViewById(R.id.tvRequired);
        subHeader = contentView.findViewById(R.id.tvSubHeader);
        viewTermsButton = contentView.findViewById(R.id.btnViewTerms);

        final LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.addRule(ALIGN_PARENT_TOP);
        addView(contentView, params);

        setupBottomWebView(context);

        viewTermsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onViewFullTerms();
                }
            }
        });
        acceptButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAcceptTerms();
                }
            }
        });


    }

    @SuppressLint("AddJavascriptInterface")
    private void setupBottomWebView(Context context) {
        final Resources rsrc = getResources();
        final DisplayMetrics metrics = rsrc.getDisplayMetrics();
        final int height1 = (int)Math.floor(metrics.heightPixels * 2);
        final int width1 = (int)Math.floor(metrics.widthPixels * 0.85);
        final LayoutParams params = new LayoutParams(width1, height1);
        params.addRule(BELOW, R.id.tncReviewGroup);
        params.addRule(CENTER_HORIZONTAL);
        webView = new WebView(context);
        webView.addJavascriptInterface(new ResizeBridge(
                metrics.density,
                width1,
                (int)ViewUtils.dpToPx(metrics, 30))
                , "sypi");
        setupBottomWebViewClient();
        // The id must be set before the accept button's `BELOW` rule refers to it.
        webView.setId(R.id.botWebView);
        addView(webView, params);
        final int margin = rsrc.getDimensionPixelSize(R.dimen.sypi_margin);
        acceptButton = new AppCompatButton(context);
        final LayoutParams params1 = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params1.addRule(BELOW, R.id.botWebView);
        params1.setMargins(margin, margin, margin, margin);
        addView(acceptButton, params1);
        // -1 and -2 are `MATCH_PARENT` and `WRAP_CONTENT`, so this view spans the full width and
        // wraps its children's height.
        setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
    }

    /**
     * The hidden view is never added to the layout, so it is measured and laid out by hand to give
     * its page a 1024×640 viewport to render into.
     */
    private void setupHiddenWebView() {
        setupHiddenWebViewClients();
        hiddenWebView.measure(width, height);
        hiddenWebView.layout(0, 0, width, height);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setupBottomWebViewClient() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs script in the loaded page that passes the body's height to
                // `ResizeBridge.resize` through the `sypi` interface.
                view.loadUrl("javascript:sypi.resize(document.body.getBoundingClientRect().height)");
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                Logger2.logError("sypi", "onReceivedHttpError " + errorResponse.toString());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Logger2.logError("sypi", "onReceivedSslError " + error.toString());
                // Cancelling aborts the load that hit the certificate error rather than continuing
                // it.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Logger2.logError("sypi", "onReceivedError " + error.toString());
            }

        });
    }

    private void setupHiddenWebViewClients() {
        hiddenWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                Logger2.logError("sypi", "onReceivedHttpError " + errorResponse.toString());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Logger2.logError("sypi", "onReceivedSslError " + error.toString());
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Logger2.logError("sypi", "onReceivedError " + error.toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs the capture through WelsavelSdk.execute and not inside the callback,
                // because captureSnapshot blocks for up to 350 ms.
                WelsavelSdk.execute(new Runnable() {
                    @Override
                    public void run() {
                        captureSnapshot(hiddenWebView);
                    }
                });
            }
        });

        hiddenWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Logger2.logError("sypi", String.format(Locale.US, "webConsole: %s %d %s", cm.message(), cm.lineNumber(), cm.sourceId()));
                // Returning false leaves the default console handling in place after the message
                // is logged.
                return false;
            }
        });
    }

    /**
     * The bitmap is allocated before the lock is taken. The gradient starts at (int)(640×0.5) =
     * 320, so only rows 320 to 640 fade toward opaque white.
     */
    private void captureSnapshot(final WebView webView) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        synchronized (lock) {
            try {
                // `wait` may only be called while holding the monitor, which is why the block is
                // synchronized.
                lock.wait(350);
                final float v = (int)(height * 0.5);
                final LinearGradient gradient = new LinearGradient(
                        0, v, 0, height,
                        gradientColors[0],
                        gradientColors[1],
                        Shader.TileMode.CLAMP);
                final Paint paint = new Paint();
                paint.setShader(gradient);
                final Canvas canvas = new Canvas(bitmap);
                // WebView must be drawn on the UI thread; this runs before the post below.
                UiThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            webView.draw(canvas);
                            canvas.drawRect(0, v, width, height, paint);
                        } catch (Throwable t) {
                            Logger2.logException(t);
                        }
                    }
                });
            } catch (Throwable t) {
                Logger2.logException(t);
            }
        }
        // Runs after the drawing task posted above, so the image view receives a bitmap that
        // already holds the page and the fade.
        UiThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                previewImage.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * Sizes the bottom web view to its content. Its `width` is the 85% screen width passed in, not
     * the outer 1024-pixel snapshot width.
     */
    class ResizeBridge implements JScriptInterface {

        final float density;
        final int width;
        final int offset;

        ResizeBridge(float density, int width, int offset) {
            this.density = density;
            this.width = width;
            this.offset = offset;
        }

        @JavascriptInterface
        public void resize(float height) {
            final int height1 = offset + (int)Math.ceil(height * density);
            final LayoutParams params = new LayoutParams(width, height1);
            params.addRule(BELOW, R.id.tncReviewGroup);
            params.addRule(CENTER_HORIZONTAL);
            UiThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    webView.setLayoutParams(params);
                    webView.invalidate();
                }
            });
        }
    }
}
