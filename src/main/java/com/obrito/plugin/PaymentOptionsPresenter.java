/*
 * Confirmation screen shown after an edited payment has been scheduled. createView attaches a
 * fresh view and sets its labels. It then asks the payment manager to refresh payments and the
 * history manager to refetch default history, and populates the view. The view receives the
 * session account, this PaymentDetails, the last payment and the confirmation message. onBack pops
 * the payment flow to its root, closing the confirmation.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Shows the confirmation of a scheduled payment.
 */
public class PaymentOptionsPresenter implements ScreenFactory<View> {

    private final UiEvent payments;
    private final PaymentDetails payment;
    private final ScriptManager plugIn;
    private final TransactionHistoryManager historyManager;
    // nested views have their presenters, but we need a little something
    // to hold onto our reference of this screen and handle things
    private WeakReference<PaymentConfirmationView> viewRef = new WeakReference<>(null);

    public PaymentOptionsPresenter(ScriptManager plugIn, PaymentDetails payment) {
        this.plugIn = plugIn;
        this.payments = plugIn.getPaymentManager();
        this.historyManager = plugIn.getTransactionHistoryManager();
        this.payment = payment;
    }

    @Override
    public View createView(Context context) {
        PaymentConfirmationView view = new PaymentConfirmationView(context);

        PaymentConfirmationView curView = viewRef.get();
        if (curView != null)
            curView.setListener(null);
        viewRef = new WeakReference<>(view);

        view.setListener(this);
        view.bindLabels();

        // Both refreshes are started before the view is populated from getLastPayment and
        // getConfirmationMessage.
        payments.refreshPayments();
        historyManager.fetchDefaultHistory();
        view.populate(plugIn, plugIn.getAuthManager().getSession().getAccount(), payment, payments.getLastPayment(), payments.getConfirmationMessage());

        return view;
    }

    public void onBack() {
        NavigationOperations.Builder builder = new NavigationOperations.Builder();
        // Popping to the root rather than going back avoids returning to the edit screen.
        builder.addPopToRoot(FlowType.PAYMENT).execute(plugIn);
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }


}
