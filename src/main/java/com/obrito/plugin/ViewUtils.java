/*
 * Static helpers shared by the plug-in screens. They cover hiding the soft keyboard, checking the
 * API level and Google Play Services, lenient number parsing, and starting dial or URL intents
 * from the activity ScriptManager reports as current. They also scale colours and read status-bar
 * and action-bar heights, with dp fallbacks converted through the system display metrics.
 * setupWebView configures a WebView for embedded pages. Its LinkWebViewClient keeps http and https
 * pages inside the WebView and hands every other scheme to other apps. ProgressWebChromeClient
 * shows and hides a progress bar as pages load.
 */
package com.obrito.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.net.URISyntaxException;
import java.util.Locale;
import java.util.regex.Pattern;

public class ViewUtils {
    /**
     * Matches every character other than minus, dot and digits; parseDoubleLoose deletes these
     * before parsing.
     */
    static Pattern nonNumericPattern = Pattern.compile("[^-.\\d]");

    /**
     * Prefers the focused view's window token when the context is an Activity with focus, and
     * otherwise falls back to the given view.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean hidden = false;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            View currentFocus = activity.getCurrentFocus();
            if (currentFocus != null) {
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                hidden = true;
            }
        }
        if (!hidden) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard() {
        hideKeyboardFromActivity(null);
    }

    /**
     * Does nothing when no current activity is known. The given view is used only when nothing in
     * the activity has focus, and a null view is accepted.
     */
    public static void hideKeyboardFromActivity(View view) {
        Activity activity = ScriptManager.getCurrentActivity();
        if (activity == null) return;
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }else if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isPlayServicesReady(Context context) {
        return isApiLevelSupported() && isGooglePlayAvailable(context);
    }

    public static boolean isApiLevelSupported() {
        // Jelly Bean is API level 16, so any device at or above it passes.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isGooglePlayAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                == ConnectionResult.SUCCESS;
    }

    /**
     * Returns null instead of throwing for null, empty or malformed input, and for values outside
     * the int range.
     */
    public static Integer parseInteger(String value) {
        if (TextUtils.isEmpty(value)) return null;
        try {
            return Integer.parseInt(value);
        }catch(NumberFormatException ignore) {
            return null;
        }
    }

    public static Double parseDouble(String value) {
        if (TextUtils.isEmpty(value)) return null;
        try {
            return Double.parseDouble(value);
        }catch (NumberFormatException ignore) {
            return null;
        }
    }

    /**
     * Strips every character except digits, minus and dot before parsing. For example, "$1,234.50"
     * becomes "1234.50", which gives 1234.5. Input that still fails, such as "1-2", and null
     * input, which throws inside the matcher, both return null through the Throwable catch.
     */
    public static Double parseDoubleLoose(String value) {
        try {
            return Double.parseDouble(nonNumericPattern.matcher(value).replaceAll(""));
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Two empty or null strings are never equal here, unlike String.equals.
     */
    public static boolean equalsNonEmpty(String left, String right) {
        return !TextUtils.isEmpty(left) && !TextUtils.isEmpty(right) && left.compareTo(right) == 0;
    }

    /**
     * Any failure, including having no current activity, is logged rather than thrown, so callers
     * get no signal that the dialer did not open.
     */
    public static void dial(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) return;
        try {
            String uri = "tel:" + phoneNumber;
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(uri));
            ScriptManager.getCurrentActivity().startActivity(intent);
        } catch (Throwable ex) {
            Logger2.logException(ex);
        }
    }

    public static void openUrl(String url) {
        if (TextUtils.isEmpty(url)) return;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            ScriptManager.getCurrentActivity().startActivity(intent);
        } catch (Throwable ex) {
            Logger2.logException(ex);
        }
    }

    /**
     * Returns quietly when the view has no parent or the parent is not a ViewGroup, because the
     * cast failure is caught.
     */
    public static void detachFromParent(View view) {
        try {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent == null) {
                return;
            }
            parent.removeView(view);
        } catch (Throwable ignored) {

        }
    }

    /**
     * Alpha is kept, and each channel is scaled and capped at 255. For example, red 200 with
     * factor 1.5 gives 300, which is capped to 255, while a factor of 0.5 halves 200 to 100.
     */
    public static int scaleColor(int color, float factor) {
        int alpha = Color.alpha(color);
        int red = Math.round(Color.red(color) * factor);
        int green = Math.round(Color.green(color) * factor);
        int blue = Math.round(Color.blue(color) * factor);

        return Color.argb(alpha, Math.min(red, 255), Math.min(green, 255), Math.min(blue, 255));
    }

    public static DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /**
     * Returns the value of dp as pixels i.e. px = dp * density
     */
    public static float dpToPx(DisplayMetrics displayMetrics, float dp) {
        return dp * displayMetrics.density;
    }

    /**
     * Negative sizes are clamped to zero so callers never receive a negative dimension.
     */
    public static int getSpecSize(int measureSpec) {
        int result = View.MeasureSpec.getSize(measureSpec);
        if (result < 0) {
            result = 0;
        }
        return result;
    }

    /**
     * Falls back to 25 dp when no activity is found or the platform has no status_bar_height
     * resource. At a density of 3.0 that is 75 pixels.
     */
    public static int getStatusBarHeight(Context context) {
        Activity activity = ScriptManager.findActivity(context);
        // set default
        if (activity == null) {
            return (int)dpToPx(ViewUtils.getDisplayMetrics(), 25);
        }
        // get actual
        Resources res = activity.getResources();
        int statusBarHeight = 0;
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = res.getDimensionPixelSize(resourceId);
        } else {
            statusBarHeight = (int)dpToPx(ViewUtils.getDisplayMetrics(), 25);
        }
        return statusBarHeight;
    }

    /**
     * Falls back to 56 dp when there is no context or the theme cannot resolve actionBarSize. For
     * example, at a density of 2.75 that is 154 pixels.
     */
    public static int getActionBarHeight(Context context) {
        if (context == null) {
            return (int)dpToPx(ViewUtils.getDisplayMetrics(), 56);
        }

        final TypedValue tv = new TypedValue();
        if (context.getTheme() != null && !context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return (int)dpToPx(ViewUtils.getDisplayMetrics(), 56);
        }
        return TypedValue.complexToDimensionPixelSize(tv.data, ViewUtils.getDisplayMetrics());
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void setupWebView(final ViewGroup parent, WebView content) {
        if (parent == null || content == null) {
            return;
        }
        content.setWebViewClient(new LinkWebViewClient());
        content.setBackgroundColor(Color.TRANSPARENT);
        content.setFocusable(true);
        content.setFocusableInTouchMode(true);
        content.setVerticalScrollBarEnabled(true);
        content.setHorizontalScrollBarEnabled(true);
        content.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        WebSettings webViewSettings = content.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        WebSettings.RenderPriority renderPriority = WebSettings.RenderPriority.HIGH;
        webViewSettings.setRenderPriority(renderPriority);
        webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setDatabaseEnabled(true);
        webViewSettings.setAppCacheEnabled(true);
        webViewSettings.setBuiltInZoomControls(true);
        webViewSettings.setDisplayZoomControls(false);

        content.setVerticalScrollBarEnabled(true);
        content.setHorizontalScrollBarEnabled(true);
        content.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Each touch asks the parent not to intercept the gesture, so scrolls and pinches reach
        // the WebView. Returning false still lets the WebView handle the event itself.
        content.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                parent.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    /**
     * WebViewClient that starts a new activity when WebView encounters a
     * potential link url, ie, anything that does not start with http: or https:
     */
    public static class LinkWebViewClient extends WebViewClient {
        /**
         * Returning false lets the WebView load http and https pages itself. Any other scheme is
         * opened outside the WebView, and true is returned so the WebView does not try to load it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http:") || url.startsWith("https:")) {
                return false;
            }

            if (url.startsWith("intent://")) {
                openIntentUrl(view.getContext(), url);
            } else {
                // Only ActivityNotFoundException is caught here, so other failures from
                // startActivity propagate out of this callback.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Logger2.logException(ex);
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // After each page loads, injects a script that sets the body text colour to the
            // configured font colour so page text matches the plug-in theme.
            view.loadUrl(String.format(Locale.US, "javascript:(function(){document.body.style.color='%s';})()",
                    PlugInConfig.getInstance().getString("font_color")));
        }

        @Override
        public void onReceivedError (WebView view,
                                     int errorCode,
                                     String description,
                                     String failingUrl) {
            Logger2.logError( "sypi",
                    String.format(Locale.US, "webview-error [%d] %s", errorCode, description) );
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * The parsed intent is limited to browsable activities, and its explicit component and
         * selector are cleared. It is launched only if an activity resolves for it; otherwise the
         * link is silently ignored.
         */
        private void openIntentUrl(Context context, String url) {
            // open intent
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                if (intent != null) {
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    PackageManager packageManager = context.getPackageManager();
                    ResolveInfo  info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY );
                    if (info != null) {
                        context.startActivity(intent);
                    }
                }
            } catch (URISyntaxException ex) {
                Logger2.logException(ex);
            }
        }
    }

    /**
     * The caller assigns progressBar directly; while it stays null, progress updates are ignored.
     */
    public static class ProgressWebChromeClient extends WebChromeClient {
        public ProgressBar progressBar = null;

        /**
         * Shows the bar whenever loading is below 100, updates its value, and hides it on reaching
         * 100. For example, the sequence 10, 60, 100 shows the bar, advances it, then hides it.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // check if hidden
            if (progressBar == null) {
                return;
            }
            // Make visible if loading
            if (newProgress < 100 && progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // progress
            progressBar.setProgress(newProgress);
            // Hide if done
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
