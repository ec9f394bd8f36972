/*
 * Shows the account-transferred step of the password-reset flow. setLast4Values stores the old and
 * new last four digits, and buildView passes them to a fresh AccountTransferredView.
 * onTransferComplete records analytics and moves the navigator to the new-password step.
 * setLast4Values must be called before buildView for the digits to appear, since buildView reads
 * the fields only once.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

public class PasswordResetTransferPresenter implements ScreenFactory {

    private final ResetPasswordFlow navigator;
    private WeakReference<AccountTransferredView> currentView = new WeakReference<>(null);
    private String prevLast4;
    private String last4;

    public PasswordResetTransferPresenter(ResetPasswordFlow navigator) {
        this.navigator = navigator;
    }

    public void setLast4Values(String prevLast4, String last4) {
        this.prevLast4 = prevLast4;
        this.last4 = last4;
    }

    @Override
    public View createView(Context context) {
        return buildView(context);
    }

    public AccountTransferredView buildView(Context context) {
        final AccountTransferredView view = new AccountTransferredView(context);
        AccountTransferredView previousView = currentView.get();

        // Unhooks any earlier view so that only the newest one calls back.
        if (previousView != null) {
            previousView.setListener(null);
        }
        currentView = new WeakReference<>(view);
        view.setListener(this);
        view.setSteps(navigator.getStepTitles());
        view.setAccountDigits(prevLast4, last4);
        view.updateViews();

        return view;
    }

    public void onTransferComplete() {
        Analytics2.track("Reset Password", "Account Transferred Successfully", "Continue");
        navigator.showNewPassword();
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }
}
