/*
 * Builds the password-reset lockout screen and handles its two actions, dialing a number and
 * returning to login, each tracked in analytics first. It keeps only a weak reference to the
 * latest view, registers itself as that view's listener, and fills in step titles from the shared
 * ResetPasswordFlow.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

public class InaccessibleAccountPresenter2 implements ScreenFactory {

    private WeakReference<PasswordResetLockoutView> viewRef = new WeakReference<>(null);
    private final ResetPasswordFlow flow;


    public InaccessibleAccountPresenter2(ResetPasswordFlow flow) {
        this.flow = flow;
    }

    @Override
    public View createView(Context context) {
        return buildView(context);
    }

    public PasswordResetLockoutView buildView(Context context) {
        PasswordResetLockoutView view = new PasswordResetLockoutView(context);
        // Detaches the previous view so it stops calling back into this presenter once it is
        // replaced.
        PasswordResetLockoutView oldView = viewRef.get();
        if (oldView != null) {
            oldView.setListener(null);
        }
        viewRef = new WeakReference<>(view);
        view.setListener(this);
        view.setStepNames(flow.getStepTitles());
        view.applyStrings();
        return(view);
    }

    public void callNumber(String phoneNumber) {
        Analytics2.track("Reset Password", "Inaccessible Account", "Call");
        ViewUtils.dial(phoneNumber);
    }

    public void backToLogin() {
        Analytics2.track("Reset Password", "Inaccessible Account", "Back to Login");
        // Returning to login ends the flow through onResetSuccess.
        flow.onResetSuccess();
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }
}
