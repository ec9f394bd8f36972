/*
 * Backs the screen shown for an account that cannot be accessed, offering a phone call or a return
 * to login, each recorded in analytics first. buildView wires a new AccountLockoutView to this
 * presenter and detaches the previous one held in the weak reference.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

public class InaccessibleAccountPresenter implements ScreenFactory {

    private final UserIdLookupController navigator;
    private WeakReference<AccountLockoutView> viewRef = new WeakReference<>(null);

    @Override
    public View createView(Context context) {
        return buildView(context);
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    public InaccessibleAccountPresenter(UserIdLookupController navigator) {
        this.navigator = navigator;
    }

    public AccountLockoutView buildView(Context context) {
        AccountLockoutView accountLockoutView = new AccountLockoutView(context);

        // Clearing the old view's listener stops a replaced screen from calling back here.
        AccountLockoutView oldRef = viewRef.get();
        if (oldRef != null) {
            oldRef.setListener(null);
        }

        viewRef = new WeakReference<>(accountLockoutView);
        accountLockoutView.setListener(this);
        accountLockoutView.setProgressSteps(navigator.getSteps());
        accountLockoutView.applyConfiguration();
        return accountLockoutView;
    }

    public void onCallNumber(String number) {
        Analytics2.track("Lookup User ID", "Inaccessible Account", "Call");
        ViewUtils.dial(number);
    }

    public void onBackToLogin() {
        Analytics2.track("Lookup User ID", "Inaccessible Account", "Back to Login");
        // Going back to login ends the whole lookup flow through the controller.
        navigator.closeFlow();
    }
}
