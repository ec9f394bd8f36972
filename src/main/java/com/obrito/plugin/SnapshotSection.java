/*
 * Controls the account snapshot screen: it attaches a SnapshotView, shows a random bottom banner
 * and the account list, and reloads them on BANNERS and ACCOUNT_INFO events. Filling the view is
 * posted to the UI thread and wrapped in the screen's progress display. The view is held weakly,
 * and banner and refresh work is skipped once it is gone.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import com.welsavel.sdk.utility.UiThreadUtil;

import java.lang.ref.WeakReference;

public class SnapshotSection implements ScreenFactory {

    @Override
    public View createView(Context context) {
        return buildView(context);
    }

    private final LoginManager navigator;
    private ScriptManager plugIn;
    private WeakReference<SnapshotView> currentView = new WeakReference<>(null);

    public SnapshotSection(LoginManager navigator) {
        this.navigator = navigator;
        this.plugIn = ScriptManager.getInstance();
    }

    public synchronized SnapshotView buildView(Context context) {
        return attachView(new SnapshotView(context));
    }

    /**
     * Unhooks the previous view, starts progress, then posts populateView so the view is filled
     * after it is returned.
     */
    public synchronized SnapshotView attachView(SnapshotView v) {
        SnapshotView old = currentView.get();
        if (old != null) {
            old.setController(null);
        }

        currentView = new WeakReference<>(v);
        if (v != null) {
            PlugInScreen.getCurrent().beginProgress();
            v.setController(this);
            UiThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    populateView(v);
                }
            });
        }
        return v;
    }

    /**
     * Without account JSON the user is set to null instead of showing accounts. Otherwise the
     * accounts are shown and the overlay is hidden after a 200 ms delay.
     */
    private void populateView(SnapshotView v) {
        showBannerImage();
        AccountSession offers = plugIn.getOfferStore();
        if (offers.getAccountJson() == null) {
            plugIn.setUser(null);
        } else {
            v.applyConfig(PlugInConfig.getInstance());
            v.showAccounts(offers.getAccounts());
            UiThreadUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PlugInScreen.getCurrent().hideOverlay();
                }
            }, 200);
        }
    }

    private void showBannerImage() {
        SnapshotView v = getView();
        if (v == null) {
            return;
        }

        navigator.loadRandomBanner(v.getBottomImageView(), "snapshot_page_bottom", "snapshot_page_bottom");
    }

    private synchronized SnapshotView getView() {
        return currentView.get();
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    public void onEvent(PlugInEventListener.PlugInEvent event) {
        switch (event) {
            case BANNERS:
                showBannerImage();
                break;
            case ACCOUNT_INFO:
                refreshView();
                break;
            default:
                break;
        }
    }

    private void refreshView() {
        SnapshotView v = getView();
        if (v == null) {
            return;
        }

        populateView(v);
    }

    public void onPrimaryAction() {
        navigator.getNavigator().showLogin();
    }

    /**
     * Only marks a payment flow as pending on the navigator. This screen does not navigate
     * anywhere itself.
     */
    public void onSecondaryAction() {
        navigator.markPendingPaymentFlow();
    }

}
