/*
 * Supplies a toolbar screen that shows a titled web page and lets a back action step through its
 * history. create reads the title from the config and the page address from ScriptManager.
 * createView builds the WebPageView, and isReady and reset then act on that view through a weak
 * reference.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

public class InfoPage implements ActionHandler, ScreenFactory<View> {

    private final String title;
    private final String body;

    /**
     * Starts as an empty reference so get returns null before createView; being weak, it does not
     * keep the view alive.
     */
    private WeakReference<WebPageView> pageRef = new WeakReference<>(null);

    public static InfoPage create(String titleKey, int defResId, String htmlDataKey) {
        String title = PlugInConfig.getInstance().getStringRes(titleKey, defResId);
        String htmlData = ScriptManager.getInstance().getAssetUrl(htmlDataKey);
        return new InfoPage(title, htmlData);
    }

    public InfoPage(String title, String body) {
        this.title = title;
        this.body = body;
    }

    @Override
    public View createView(Context context) {
        WebPageView webView = new WebPageView(context);
        pageRef = new WeakReference<>(webView);
        webView.setTitle(title);
        webView.setTitle(title);
        webView.loadUrl(body);
        return webView;
    }

    /**
     * True only while the view still exists and has a page to go back to.
     */
    @Override
    public boolean isReady() {
        WebPageView webView = pageRef.get();
        return webView != null && webView.canGoBack();
    }

    /**
     * Steps back one page; does nothing once the view is gone.
     */
    @Override
    public void reset() {
        WebPageView webView = pageRef.get();
        if (webView != null) {
            webView.goBack();
        }
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }
}
