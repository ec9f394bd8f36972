package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Presentation layer for the final, recurring payment confirmation screen
 */
public class PaymentSummaryPresenter implements ScreenFactory<View> {

    private final UiEvent payments;
    private final TransactionHistoryManager historyManager;
    private final ScriptManager plugIn;
    // nested views have their presenters, but we need a little something
    // to hold onto our reference of this screen and respond
    private WeakReference<RecurringConfirmationView> viewRef = new WeakReference<>(null);

    public PaymentSummaryPresenter(ScriptManager plugIn) {
        this.plugIn = plugIn;
        this.payments = plugIn.getPaymentManager();
        this.historyManager = plugIn.getTransactionHistoryManager();
    }

    @Override
    public View createView(Context context) {
        RecurringConfirmationView view = new RecurringConfirmationView(context);

        RecurringConfirmationView curView = viewRef.get();
        if (curView != null)
            curView.setListener(null);
        viewRef = new WeakReference<>(view);

        view.setListener(this);
        view.bindLabels();

        // Refreshes payments and history on each build. The confirmation uses the stored last
        // recurring payment.
        payments.refreshPayments();
        historyManager.fetchDefaultHistory();
        view.setConfirmation(payments.getLastRecurringPayment(), payments.getConfirmationMessage());

        return view;
    }

    /**
     * Unlike the single-payment confirmation, cancel pops only this screen.
     */
    public void onCancel() {
        new NavigationOperations.Builder().addBack(FlowType.PAYMENT).execute(plugIn);
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }


}
