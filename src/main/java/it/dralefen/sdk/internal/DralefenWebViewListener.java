package it.dralefen.sdk.internal;

/**
 * Hears the web view's page title once a page has loaded, and taps on its share button.
 */
interface DralefenWebViewListener {
    void onPageTitleLoaded(String title);

    void onShareUrlClick(String url);
}
