/*
 * Builds the account summary screen and keeps it current. Each created view is remembered through
 * a weak reference, and plug-in events received by the listener registered in the constructor
 * refresh only that latest view. User actions on the view call back into the click handlers, which
 * record analytics and then open another tab or reload rewards through the plug-in.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

public final class AccountSummaryController implements PlugInEventListener, ScreenFactory<View> {

    private final ScriptManager plugin;
    /**
     * Weak, so this controller, which stays registered as an event listener, does not keep a
     * discarded view alive. It starts empty, so onEvent ignores events that arrive before the
     * first view is built.
     */
    private WeakReference<AccountView> viewRef = new WeakReference<>(null);

    public AccountSummaryController(ScriptManager plugIn) {
        this.plugin = plugIn;
        this.plugin.addEventListener(this);
    }

    public AccountView createSummaryView(Context context) {
        AccountView view = new AccountView(context);
        AccountView oldView = viewRef.get();

        // Detaches the previous view's listener before replacing the reference, so only the newest
        // view calls back into this controller.
        if (oldView != null) {
            oldView.setActionListener(null);
        }
        viewRef = new WeakReference<>(view);

        view.setActionListener(this);
        view.bindLabels(plugin);
        view.updateAccount(plugin);
        Analytics2.track("Account", "Account Summary");

        return view;
    }

    @Override
    public View createView(Context context) {
        return createSummaryView(context);
    }

    @Override
    public void onEvent(PlugInEventListener.PlugInEvent event) {
        AccountView view = viewRef.get();
        if (view == null) {
            return;
        }
        // LOGIN_UPDATED refreshes the account in both branches. When authenticated it updates and
        // breaks; otherwise it falls through to ACCOUNT_INFO, which makes the same call.
        switch (event) {
            case LOGIN_UPDATED:
                if (plugin.isAuthenticated()) {
                    view.updateAccount(plugin);
                    break;
                }
                // falls through
            case ACCOUNT_INFO:
                view.updateAccount(plugin);
                break;
            case BANNERS:
                view.updateCardArt(plugin);
                break;
            case REWARDS:
                view.updateRewardsVisibility();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    public void onRewardsClicked() {
        Analytics2.track("Account", "View Rewards");
        plugin.getView().navigateToTab(FlowType.REWARDS);
    }

    /**
     * Passed to the offers manager on refresh. It ends loading and shows the rewards error when
     * no rewards are loaded, then updates rewards visibility if a view is still alive.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Ends the progress that onReloadRewardsClicked began.
            plugin.getView().endProgress();
            ErrorDialogs.showRewardsError();

            AccountView view = viewRef.get();
            if (view != null) {
                view.updateRewardsVisibility();
            }
        }
    };

    public void onReloadRewardsClicked() {
        // Progress begins here and ends when the repository runs refreshTask.
        plugin.getView().beginProgress();
        plugin.getRewardsRepository().fetchAndPost(refreshTask);
    }

    public void onMakePaymentClicked() {
        plugin.getView().openTab(FlowType.PAYMENT, new MakePaymentPresenter(plugin));
    }

    public PromoBanner getPromoBanner() {
        return plugin.getBannerManager().getAccountCardArt();
    }
}
