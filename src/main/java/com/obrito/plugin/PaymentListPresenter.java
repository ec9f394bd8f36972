/*
 * Shows scheduled payments and payment history, and starts the add, edit and delete actions. The
 * constructor registers the presenter for plugin events; onEvent then refreshes the current view
 * on PAYMENT and ACCOUNT_INFO events. Add and edit open MakePaymentPresenter or
 * EditPaymentPresenter in the payment tab. Delete is static: a confirmation dialog runs
 * deletePayment on the SDK executor through the ScriptManager singleton. A successful delete
 * refreshes payments and transaction history.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.JsonTool;

import java.lang.ref.WeakReference;

/**
 * Hosts the 'active payment' list of scheduled payments
 */
public class PaymentListPresenter implements PlugInEventListener, ScreenFactory<View> {

    private final UiEvent payments;
    private final AccountManager2 accountManager;
    private final ScriptManager plugIn;
    // nested views have their presenters, but we need a little something
    // to hold onto our reference of this screen and handle things
    private WeakReference<PaymentsView> viewRef = new WeakReference<>(null);


    public PaymentListPresenter(ScriptManager plugIn) {
        this.plugIn = plugIn;
        this.accountManager = plugIn.getAuthManager();
        this.payments = plugIn.getPaymentManager();

        // Registering here means onEvent can refresh whichever view is current when payment or
        // account data changes.
        plugIn.addEventListener(this);
    }

    @Override
    public View createView(Context context) {
        return buildView(context);
    }

    public PaymentsView buildView(Context context) {
        PaymentsView view = new PaymentsView(context);

        // Only the newest view keeps this presenter as its listener.
        PaymentsView curView = viewRef.get();
        if (curView != null)
            curView.setListener(null);
        viewRef = new WeakReference<>(view);

        view.setListener(this);
        view.bindLabels(plugIn);
        view.setHistory(payments.getScheduledPayments(), payments.getPaymentHistory());
        view.bindAccount(plugIn);

        Analytics2.track("Payments");

        return view;
    }

    @Override
    public void onEvent(PlugInEventListener.PlugInEvent event) {
        // Events that arrive after the view has been collected, or before any view exists, are
        // dropped.
        PaymentsView view = viewRef.get();
        if (view == null)
            return;

        switch (event) {
            case PAYMENT:
                view.setHistory(payments.getScheduledPayments(), payments.getPaymentHistory());
                break;
            case ACCOUNT_INFO:
                view.bindAccount(plugIn);
                break;
            default:
                break;
        }
    }

    /**
     * First 'edit' step for a new payment
     */
    public void addPayment() {
        // click callback reported from the list; navigate to the 'add' screen
        MakePaymentPresenter p = new MakePaymentPresenter(plugIn);
        plugIn.getView().openTab(FlowType.PAYMENT, p);
    }

    public void editPayment(PaymentRecord pr) {
        if (pr == null)
            return;

        // The record is wrapped in a new PaymentDetails, which the edit presenter uses for its
        // load request.
        PaymentDetails payment = new PaymentDetails(pr);
        EditPaymentPresenter p = new EditPaymentPresenter(plugIn, payment);

        plugIn.getView().openTab(FlowType.PAYMENT, p);
    }

    /**
     * Static, and it reaches everything through ScriptManager.getInstance, so it needs no
     * presenter instance.
     */
    public static void confirmDelete(final PaymentRecord pr) {
        ErrorDialogs.showCustomDialog(new DialogEventBus.DialogFactory() {
            @NonNull
            @Override
            public Dialog create(Context context) {
                final ScriptManager sm = ScriptManager.getInstance();
                final PlugInConfig pc = sm.getConfig();
                // The positive button (labelled by sypi_payments_cancel) starts the delete; the
                // negative button only records the choice.
                return new AlertDialog.Builder(context, R.style.sypi_DestructiveDilaog)
                        .setMessage(pc.getString("pmt_deleteconfirmation_label_text"))
                        .setPositiveButton(R.string.sypi_payments_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Analytics2.track("Payments", "Delete Payment", "Yes");
                                sm.getView().beginProgress();
                                // The delete request goes out on the SDK executor, so the dialog's
                                // click handler returns at once.
                                WelsavelSdk.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        deletePayment(pr);
                                    }
                                });
                            }
                        }).setNegativeButton(R.string.sypi_dismiss, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Analytics2.track("Payments", "Delete Payment", "No");
                            }
                        }).create();
            }
        });
    }

    private static void deletePayment(PaymentRecord pr) {
        final ScriptManager sm = ScriptManager.getInstance();
        final AccountManager2 am = sm.getAuthManager();
        final UiEvent pm = sm.getPaymentManager();

        // The request identifies the payment by the session's account id, the record's display id
        // and its confirmation number.
        SypiRequest request = new SypiRequest("delete_payment");
        request.addElement("accountID", am.getSession().getAccountId());
        request.addElement("payment_id", pr.getDisplayId());
        request.addElement("confirmation_number", pr.getConfirmationNumber());

        JsonObject json = null;
        try {
            json = request.fetchResponse();
        } catch (Throwable e) {
            Logger2.logException(e);
        }

        final boolean success = JsonTool.getBoolean(json, "success", false);

        // On failure, progress ends before the error dialog is shown, and nothing is refreshed.
        if (!success) {
            sm.getView().endProgress();
            ErrorDialogs.showError(json);
            return;
        }

        if (json != null)
            Logger2.logDebug("delete_payment", json.toString());

        // refresh payments and transaction history
        pm.refreshPayments();
        sm.getTransactionHistoryManager().fetchDefaultHistory();

        sm.getView().endProgress();
    }

    /**
     * Returns true only when plugIn reports a Gen5 retail card.
     */
    public boolean hasPayments() {
        return plugIn.isRetailCardGen5();
    }


    @Override
    public boolean hasToolbar() {
        // This is the only presenter in this group besides MakePayment and EditPayment that shows
        // a toolbar.
        return true;
    }



}
