/*
 * Shows a terms document in a TermsView. The content is either an asset URL looked up by a key or
 * HTML taken from the flow's approval key. Callers set the title and key, then add the controller
 * to the flow, which calls createView. isReady reports whether the current view can go back, and
 * reset steps it back once.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

public final class TermsLinkController implements TermsView.TermsViewListener {
    private WeakReference<TermsView> view = new WeakReference<>(null);
    private final ApplyManager flow;
    /**
     * Default asset key, used until setTermsKey replaces it.
     */
    private String termsKey = "apply_int_terms_and_conditions";
    private String title;
    private boolean useFlowTerms = false;

    public TermsLinkController(ApplyManager flow) {
        this.flow = flow;
    }

    @Override
    public View createView(Context ctx) {
        return createTermsView(ctx);
    }

    @Override
    public boolean isReady() {
        TermsView currentView = view.get();
        return currentView != null && currentView.canGoBack();
    }

    @Override
    public void reset() {
        TermsView currentView = view.get();
        if (currentView != null) {
            currentView.goBack();
        }
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    /**
     * Synchronized for the same reason as the other controllers: the swap of the old and new view
     * must not interleave. The title is applied last, and a null title is passed through as is.
     */
    public synchronized TermsView createTermsView(Context ctx) {
        TermsView newView = new TermsView(ctx);
        TermsView oldView = view.get();
        if (oldView != null) {
            oldView.setListener(null);
        }
        view = new WeakReference<>(newView);
        newView.setListener(this);
        newView.applyStrings();
        // enableFlowTerms stays in force until setTermsKey is called, which switches back to the
        // asset URL.
        if (this.useFlowTerms) {
            newView.loadHtml(this.flow.getApprovalKey());
        } else {
            newView.loadUrl(ScriptManager.getInstance().getAssetUrl(this.termsKey));
        }
        newView.setTitle(title);
        return newView;
    }

    @Override
    public void onDownloadClick() {
    }

    public void enableFlowTerms() {
        this.useFlowTerms = true;
    }

    public void setTermsKey(String termsKey) {
        this.termsKey = termsKey;
        this.useFlowTerms = false;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
