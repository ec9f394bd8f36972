package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Shows a terms and conditions page, either from a configured asset or from direct content.
 */
public final class TermsPage implements TermsView.TermsViewListener {

    private final ScriptManager flow;
    private final ApplyManager callbacks;

    private WeakReference<TermsView> termsViewRef = new WeakReference<>(null);
    /**
     * Used until setHtmlKey() is called.
     */
    private String htmlKey = "apply_int_terms_and_conditions";
    private String title;
    /**
     * When true, the approval key is loaded as HTML instead of an asset URL. setHtmlKey() switches
     * this back off.
     */
    private boolean useDirectContent = false;

    public TermsPage(ScriptManager flow) {
        this.flow = flow;
        this.callbacks = flow.getApplyManager();
    }

    /**
     * Creates and returns a view for viewing the terms and conditions, detaching any previous one.
     */
    public synchronized TermsView createTermsView(Context context) {
        // create view
        final TermsView termsView = new TermsView(context);
        TermsView previousView = termsViewRef.get();
        if (previousView != null) {
            // The cast picks the listener overload for a null argument.
            previousView.setListener((TermsView.TermsViewListener) null);
        }
        termsViewRef = new WeakReference<>(termsView);
        // set listener
        termsView.setListener(this);
        // apply custom strings
        termsView.applyStrings();


        if (useDirectContent){
            termsView.loadHtml(callbacks.getApprovalKey());
        } else {
            // load and display content
            termsView.loadUrl(flow.getAssetUrl(htmlKey));
        }

        // set title
        termsView.setTitle(title);
        return termsView;
    }

    public void enableDirectContent(){
        useDirectContent = true;
        TermsView termsView = termsViewRef.get();
    }

    public void setHtmlKey(String htmlKey) {
        this.htmlKey = htmlKey;
        this.useDirectContent = false;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    /**
     * Calling this method has no effect.
     */
    @Override
    public void onDownloadClick() {
    }

    /**
     * Delegates to the current view; false if there is none.
     */
    @Override
    public boolean isReady() {
        // Ready only while the view has page history. reset() then steps back one page instead of
        // leaving the screen.
        TermsView termsView = termsViewRef.get();
        return termsView != null && termsView.canGoBack();
    }

    /**
     * Delegates to the current view, if any.
     */
    @Override
    public void reset() {
        TermsView termsView = termsViewRef.get();
        if (termsView != null) {
            termsView.goBack();
        }
    }

    @Override
    public View createView(Context context) {
        return createTermsView(context);
    }
}
