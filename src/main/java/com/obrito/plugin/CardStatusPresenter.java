/*
 * Creates the digital card help view, handing it this presenter and binding its text from the
 * script manager's config, and keeps only a weak reference to it. Continuing from the screen asks
 * the card controller to close the help screen.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

public class CardStatusPresenter implements ScreenFactory {
    private final DigitalCardController navigator;
    private final ScriptManager provider;

    private WeakReference<DigitalCardHelpView> viewRef = new WeakReference<>(null);

    public CardStatusPresenter(DigitalCardController navigator, ScriptManager provider) {
        this.navigator = navigator;
        this.provider = provider;
    }

    public DigitalCardHelpView buildView(Context context) {
        DigitalCardHelpView view = new DigitalCardHelpView(context, this);
        view.bindText(provider.getConfig());
        viewRef = new WeakReference<>(view);
        return view;
    }

    public void continueFlow() {
        navigator.closeHelpScreen();
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public View createView(Context context) {
        // Factory entry point; delegating means both paths build and bind the view the same way.
        return buildView(context);
    }
}
