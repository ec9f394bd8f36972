/*
 * Second step of adding a bank account: it shows the entered account for review, can send the user
 * back to the input screen, and submits the add-bank request. submit shows progress and runs
 * handleResponse on the SDK executor. A failed response opens an AddBankErrorDialog, and that
 * dialog's OK button posts ADD_BANK_ERROR with the response's error_status through DialogEventBus.
 * This presenter registered for those events in its constructor, so onEvent turns the status into
 * navigation. A successful response stores bank accounts and, on the UI thread, swaps the payment
 * flow to a make-payment or edit-payment screen.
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
import com.welsavel.sdk.utility.UiThreadUtil;

import java.lang.ref.WeakReference;

public class AddBankPresenter implements ScreenFactory<View>, DialogEventBus.DialogEventListener {

    private final UiEvent payments;
    private final BankAccount2 accountInfo;
    private final ScriptManager plugIn;
    private final PaymentDetails paymentType;
    /**
     * Held weakly so the presenter does not keep a discarded screen alive; it starts empty, so the
     * first createView has no old view to detach.
     */
    private WeakReference<AddBankStep2View> viewRef = new WeakReference<>(null);

    public AddBankPresenter(ScriptManager plugIn, BankAccount2 accountInfo, PaymentDetails paymentType) {
        this.plugIn = plugIn;
        this.payments = plugIn.getPaymentManager();
        this.paymentType = paymentType;
        this.accountInfo = accountInfo;
        // Registering in the constructor means the error dialog's OK button, raised later on the
        // bus, reaches onEvent for this instance.
        DialogEventBus.addListener(this);
    }

    @Override
    public View createView(Context context) {
        AddBankStep2View view = new AddBankStep2View(context);

        // Detaching the previous view's listener leaves the newest view as the only one that calls
        // back into this presenter.
        AddBankStep2View curView = viewRef.get();
        if (curView != null)
            curView.setListener(null);
        viewRef = new WeakReference<>(view);

        view.setListener(this);
        view.populate(plugIn);
        view.setAccount(accountInfo);

        Analytics2.track("Payments", "Add a Bank", "Step 2");
        return view;
    }

    public void onNext() {
        showInputScreen();
    }

    private void showInputScreen() {
        // The same accountInfo is handed back, so the input screen's setAccount can show what the
        // user already entered.
        BankAccountInputPresenter inputPresenter = new BankAccountInputPresenter(plugIn, accountInfo, paymentType);
        plugIn.getView().openTab(FlowType.PAYMENT, inputPresenter);
    }

    public void submit() {
        // The request is built from accountInfo before progress starts, so later changes to
        // accountInfo do not affect this submission.
        final SypiRequest request = payments.createAddBankRequest(accountInfo);

        // async call
        plugIn.getView().beginProgress();
        // The request is built on the calling thread and fetched on the SDK executor. endProgress
        // runs after every return path of handleResponse.
        WelsavelSdk.execute(new Runnable() {
            @Override
            public void run() {
                handleResponse(request);
                plugIn.getView().endProgress();
            }
        });
    }

    /**
     * Runs on the SDK executor; each early return leaves endProgress to the caller's runnable.
     */
    private void handleResponse(final SypiRequest request) {
        JsonObject json = null;
        try {
            // Any Throwable is logged and leaves json null, which then takes the unexpected-error
            // path.
            json = request.fetchResponse(); // <-- network call goes here
        }
        catch(Throwable e) {
            Logger2.logException(e);
        }

        // handle response
        if (json == null) {
            // unexpected error
            ErrorDialogs.showError(null);
            return;
        }

        Logger2.logDebug("add_bank_account", json.toString());
        if (!JsonTool.getBoolean(json, "success", false)) {
            // The message falls back to the localized generic error; note the dialog constructor
            // takes the status first and the message second.
            String errors = JsonTool.getString(json, "errors", plugIn.getAppContext().getString(R.string.sypi_error));
            String errorStatus = JsonTool.getStringOrEmpty(json,"error_status");
            ErrorDialogs.displayCustomDialog(new AddBankErrorDialog(errorStatus, errors));
            return;
        }

        // success; proceed with next stage
        payments.storeBankAccounts(payments.getBankAccountsRequest());

        // Navigation is posted to the UI thread because this method runs on the executor.
        UiThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                BasePaymentPresenter nextPresenter = paymentType.isNew()
                        ? new MakePaymentPresenter(plugIn, paymentType)
                        : new EditPaymentPresenter(plugIn, paymentType);
                NavigationOperations.Builder builder = new NavigationOperations.Builder();
                // Popping to the root first leaves the back stack as root plus the payment screen,
                // dropping both add-bank steps.
                builder.addPopToRoot(FlowType.PAYMENT)
                        .addToViewControl(FlowType.PAYMENT, nextPresenter)
                        .execute(plugIn);
            }
        });
    }

    @Override
    public void onEvent(Object type, Object[] payload) {
        // These guards pass on only ADD_BANK_ERROR events that carry a payload; other bus traffic
        // is ignored.
        if (type == null)
            return;
        if (!(type instanceof UiEvent.UiEventType))
            return;
        if (payload == null)
            return;
        if (!((UiEvent.UiEventType) type).equals(UiEvent.UiEventType.ADD_BANK_ERROR))
            return;

        // The first payload element is the retryAction string the dialog's OK button sent.
        String eventPayload = (String) payload[0];
        handleErrorAction(eventPayload);
    }

    private void handleErrorAction(String eventPayload) {
        // "add_bank_input" reopens the input screen for another try; the list and system-error
        // statuses go back one screen; any other status leaves the user here.
        switch (eventPayload) {
            case "add_bank_input":
                showInputScreen();
                break;

            case "add_bank_list":
            case "system_error":
                NavigationOperations.Builder builder = new NavigationOperations.Builder();
                builder.addBack(FlowType.PAYMENT).execute(plugIn);
                break;

            default: // do nothing
                break;
        }
    }

    /**
     * Dialog content for a failed add-bank attempt: it shows the server message, and its OK button
     * broadcasts the stored retry action.
     */
    static class AddBankErrorDialog implements DialogEventBus.DialogFactory {

        private String message;
        private String retryAction;

        public AddBankErrorDialog(String retryAction, String message) {
            this.message = message;
            this.retryAction = retryAction;
        }

        @NonNull
        @Override
        public Dialog create(Context context) {
            return new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(R.string.sypi_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Every registered DialogEventBus listener receives this, including
                            // the presenter's onEvent.
                            DialogEventBus.notifyListeners(UiEvent.UiEventType.ADD_BANK_ERROR, retryAction);
                        }
                    })
                    .create();
        }
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }




}
