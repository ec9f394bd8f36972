/*
 * Presenter and screen factory for the digital card pay screen. createView builds a
 * DigitalCardView bound to the card given at construction, plus config and banner art from the
 * script manager. It registers itself as the view's control, so support, info and help-dismissed
 * events come back here. Support dials the configured phone number, info asks the parent
 * controller to show help, and each of the three is tracked for analytics.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import com.obrito.plugin.digitalcard.models.DigitalCard;

import java.lang.ref.WeakReference;

public class DigitalCardPresenter2 implements ScreenFactory, DigitalCardView.DigitalCardControl {

    private final ScriptManager plugIn;
    private final DigitalCardController parent;
    private final DigitalCard card;
    private WeakReference<DigitalCardView> viewRef;

    public DigitalCardPresenter2(DigitalCardController parent, ScriptManager app, DigitalCard card) {
        this.parent = parent;
        this.plugIn = app;
        this.card = card;
    }


    @Override
    public void onSupportClicked() {
        Analytics2.track("Digital Card", "Pay View", "Contact Support");
        ViewUtils.dial(plugIn.getConfig().getString("digital_card_cs_phone_number"));
    }

    @Override
    public void onInfoClicked() {
        Analytics2.track("Digital Card", "Pay View", "Help Screen");
        parent.showHelpScreen();
    }

    @Override
    public void onHelpDismissed() {
        Analytics2.track("Digital Card", "Pay View");
    }

    @Override
    public View createView(Context context) {
        return createCardView(context);
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    public DigitalCardView createCardView(Context context) {
        DigitalCardView view = new DigitalCardView(context);
        view.setCard(card);
        view.bindCard(plugIn.getConfig(), plugIn.getBannerManager().getDigitalCardArt());
        view.setControl(this);
        // Help text starts hidden, and the view shows it again itself when its sleeve is
        // minimized.
        view.setHelpTextVisibility(false);
        viewRef = new WeakReference<>(view);
        return view;
    }

}
