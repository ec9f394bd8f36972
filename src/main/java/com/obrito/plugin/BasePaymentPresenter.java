/*
 * Drives a payment-entry screen: it loads amount options and bank accounts from the server on an
 * SDK worker thread, keeps the user's choices in one shared PaymentDetails, and submits the
 * payment. sendPaymentRequest hands off to handlePaymentResponse, which on success applies the
 * options and then fetches bank accounts on the same worker thread before refreshing the view.
 * Choices from the amount, date and source dialogs come back through DialogEventBus into onEvent,
 * which updates the payment and reposts the selection to the view on the UI thread. A submission
 * goes through submitRequest and handleSubmitResponse, which reset the payment flow's stack to a
 * summary or options screen.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.JsonTool;
import com.welsavel.sdk.utility.UiThreadUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every instance registers with DialogEventBus while it is being constructed, so dialog results
 * reach onEvent from the start.
 */
public abstract class BasePaymentPresenter implements ScreenFactory<View>, DialogEventBus.DialogEventListener,
        PaymentStepView.Listener {
    protected final ScriptManager host;
    protected final UiEvent paymentService;
    /**
     * Lets only one options request run at a time: it is set before the worker starts and cleared
     * in that worker's finally block, and onAttached reads it to skip refreshing the view
     * mid-request.
     */
    protected final AtomicBoolean submitting = new AtomicBoolean(false);

    protected PaymentDetails payment;
    /**
     * Held weakly so a discarded page view can be collected; notifyPresenter does nothing while it
     * is empty.
     */
    protected WeakReference<PaymentStepView> pageRef = new WeakReference<>(null);
    /**
     * Amount choices from the last options response; replaced only when that response carries a
     * non-empty payment_options array.
     */
    protected List<AmountOption> paymentOptions = new ArrayList<>();


    public BasePaymentPresenter(@NonNull ScriptManager host, @NonNull PaymentDetails paymentDetails) {
        // The @NonNull annotation is not enforced at runtime, so a null payment is rejected here
        // explicitly.
        if (paymentDetails == null) {
            throw new IllegalArgumentException("WorkingPayment can not be null");
        }

        this.host = host;
        this.paymentService = host.getPaymentManager();
        this.payment = paymentDetails;
        DialogEventBus.addListener(this);
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    @Override
    public boolean isSubmitStep() {
        return host.isRetailCard();
    }

    /**
     * Refreshes the displayed selection unless a request is in progress.
     */
    @Override
    public void onAttached() {
        if (!submitting.get()) {
            notifyPresenter();
        }
    }

    /**
     * Communicates with the SDK to get payment options for a given account.
     */
    protected void sendPaymentRequest() {
        // A call made while a request is already running returns at once, without starting
        // progress or building a request.
        if (!submitting.compareAndSet(false, true)) {
            return;
        }

        final SypiRequest request = paymentService.createMakePaymentRequest(0, payment);

        host.getView().beginProgress();
        WelsavelSdk.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The finally block clears the flag even if handling throws, so a later call
                    // can start a new request.
                    handlePaymentResponse(request);
                } finally {
                    submitting.set(false);
                }
            }
        });
    }

    /**
     * Consumes payment options response from the server.
     *
     * @param request the request
     */
    protected void handlePaymentResponse(SypiRequest request) {
        JsonObject result = null;
        try {
            // This blocks the worker thread; any throwable is logged and treated the same as an
            // empty response.
            result = request.fetchResponse();
        } catch (Throwable t) {
            Logger2.logException(t);
        }

        // With no response the current selection is kept and simply redrawn.
        if (result == null) {
            notifyPresenter();
            host.getView().endProgress();
        } else {
            Logger2.logDebug("user_payment (0)", result.toString());
            // A response without success set to true is handled as a failure.
            Boolean success = JsonTool.getBoolean(result, "success", false);
            if (!success) {
                ErrorDialogs.showError(result);

                // The error status is mapped to an action code, and any unlisted status leaves -1
                // and falls to the default branch. For example, "zero_balance" gives 2, which ends
                // progress and navigates back out of the payment flow.
                String error = JsonTool.getStringOrEmpty(result, "error_status");
                int action = -1;
                switch (error) {
                    case "payments_unavailable":
                        action = 1;
                        break;
                    case "zero_balance":
                        action = 2;
                        break;
                    case "credit_balance":
                        action = 3;
                        break;
                    case "payment_already_scheduled":
                        action = 4;
                        break;
                    case "no_bank":
                        action = 5;
                        break;
                }

                switch (action) {
                    // A missing bank account sends the user to bank-account entry instead of back.
                    case 5: {
                        host.getView().endProgress();
                        openAddBankAccount();
                        break;
                    }

                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        host.getView().endProgress();
                        new NavigationOperations.Builder().addBack(FlowType.PAYMENT).execute(host);
                        break;

                    default:
                        notifyPresenter();
                        host.getView().endProgress();
                        break;
                }
            } else {
                // Options are applied first so a default amount exists, and bank accounts are
                // fetched synchronously on this same worker thread, so the single notifyPresenter
                // call below shows both.
                applyOptions(result);
                SypiRequest bankRequest = paymentService.getBankAccountsRequest();
                handleBankAccountsResponse(bankRequest);
                notifyPresenter();

                host.getView().endProgress();
            }
        }
    }

    /**
     * Applies amount options to the current working payment. The selected amount
     * defaults to the first amount selection.
     *
     * @param result JSON object with amount options
     */
    protected void applyOptions(JsonObject result) {
        // parseOptions is evaluated first, so the option list is refreshed even when a card source
        // is already chosen; the first option becomes the default only when none is chosen.
        if (parseOptions(result) && payment.getCardSource() == null) {
            AmountOption option = paymentOptions.get(0);
            payment.setCardSource(option);
            payment.setAmount(option.getAmount());
        }
    }

    /**
     * Hydrates the set of amount options based on data contained within JSON result.
     *
     * @param result the result
     * @return true if options were parsed
     */
    boolean parseOptions(JsonObject result) {
        JsonArray options = JsonTool.getJsonArray(result, "payment_options");
        if ((options != null) && options.size() > 0) {
            // The list is cleared only after a non-empty array is found, so a missing or empty
            // array keeps the previous options. Entries that are not objects are skipped: [null,
            // 5] clears the list, adds nothing and returns false.
            paymentOptions.clear();
            for (JsonElement element : options) {
                if (element != null && element.isJsonObject()) {
                    AmountOption option = new AmountOption(element.getAsJsonObject());
                    paymentOptions.add(option);
                }
            }
            return !paymentOptions.isEmpty();
        }
        return false;
    }

    /**
     * Consumes bank account response from the server.
     *
     * @param request the request
     */
    protected void handleBankAccountsResponse(SypiRequest request) {

        JsonObject result = null;
        try {
            result = request.fetchResponse();
        } catch (Throwable t) {
            Logger2.logException(t);
        }
        // Without success set to true, the user is sent to bank-account entry and the error is
        // shown.
        boolean success = JsonTool.getBoolean(result, "success", false);
        if (!success) {
            openAddBankAccount();
            ErrorDialogs.showError(result);
        } else {
            Logger2.logDebug("get_bank_accounts", result.toString());
            applyBankAccounts(result);
        }
    }

    /**
     * Applies parsed account options to currently working payment.
     *
     * @param result JSON response
     */
    protected void applyBankAccounts(JsonObject result) {
        if (paymentService.parseBankAccounts(result)) {
            // The first parsed account replaces whatever account the payment held before.
            BankAccount option = paymentService.getBankAccounts().get(0);
            payment.setAccount(option);
        }
    }

    /**
     * Updates UI with current selection of account and amount.
     */
    protected void notifyPresenter() {
        // Posted to the UI thread because it is called from worker threads; the payment is read
        // when the runnable runs, not when it is posted.
        UiThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                PaymentStepView view = pageRef.get();
                if (view != null) {
                    view.setPaymentSelection(payment);
                    updateNextButton(view);
                }
            }
        });
    }

    protected void updateNextButton(PaymentStepView view) {
        // The Next button follows the payment's validity after each refresh.
        boolean enabled = PaymentDetails.isValid(payment);
        view.setNextButtonEnabled(enabled);
    }

    @Override
    public void onCancel() {
        host.getView().onBackPressed();
    }

    /**
     * Common handler for submitting payment request for processing.
     *
     * @param request the request to submit
     */
    protected void submitRequest(final SypiRequest request) {
        // A null request is ignored, and no progress indicator is started.
        if (request == null) {
            return;
        }

        host.getView().beginProgress();
        // This path does not use the submitting flag that sendPaymentRequest uses.
        WelsavelSdk.execute(new Runnable() {
            @Override
            public void run() {
                handleSubmitResponse(request);
            }
        });
    }

    /**
     * Consumes payment submit response from the server.
     *
     * @param request the request
     */
    protected void handleSubmitResponse(SypiRequest request) {
        JsonObject result = null;
        try {
            result = request.fetchResponse();
        } catch (Throwable t) {
            Logger2.logException(t);
        }
        Boolean success = JsonTool.getBoolean(result, "success", false);
        if (!success) {
            ErrorDialogs.showError(result);
            host.getView().endProgress();
        } else {
            // The payment service records the result before navigation leaves this screen.
            paymentService.onSubmitted(result);

            ScreenFactory screen;
            // Retail-card hosts go to the summary screen; others return to the options screen with
            // the same payment object.
            if (isSubmitStep()) {
                screen = new PaymentSummaryPresenter(host);
            } else {
                screen = new PaymentOptionsPresenter(host, payment);
            }

            // Popping to the root before pushing means Back from the new screen does not return to
            // the submitted form.
            new NavigationOperations.Builder()
                    .addPopToRoot(FlowType.PAYMENT)
                    .addToViewControl(FlowType.PAYMENT, screen)
                    .execute(host);

            host.getView().endProgress();
        }
    }

    @Override
    public void onAmountClick() {
        // Position stays -1 when no card source is chosen or its id is not in the current options;
        // ids are compared case-insensitively.
        int position = -1;
        if (payment.getCardSource() != null) {
            AmountOption selection = payment.getCardSource();
            for (int i = 0, j = paymentOptions.size(); i < j; i++) {
                if (selection.getId().equalsIgnoreCase(paymentOptions.get(i).getId())) {
                    position = i;
                    break;
                }
            }
        }

        String customAmount = payment.getAmount();
        Analytics2.track("Payments", getScreenName(), "Select Payment Amount");
        ErrorDialogs.showCustomDialog(new AmountPickerView.AmountDialogBuilder(getScreenName(),
                paymentOptions, position, customAmount));
    }

    @Override
    public void onEvent(Object source, Object[] params) {
        if (source == null || !(source instanceof UiEvent.UiEventType)) {
            return;
        }

        final UiEvent.UiEventType event = (UiEvent.UiEventType) source;
        switch (event) {
            case AMOUNT_SELECT: {
                // AMOUNT_SELECT carries a PaymentDetails whose card source and amount are copied
                // into this presenter's payment.
                PaymentDetails option = (PaymentDetails) params[0];
                Logger2.logErrorFormat("amt sel %s %s", option.getCardSource().getId(), option.getAmount());
                payment.setCardSource(option.getCardSource());
                payment.setAmount(option.getAmount());
                break;
            }

            case DATE_SELECT: {
                Date selectedDate = (Date) params[0];
                payment.setDate(selectedDate);
                break;
            }

            case SOURCE_SELECT: {
                handleSourceSelect(params);
                break;
            }

            default:
                break;
        }
        // The view is refreshed after every UiEventType, including those with no matching case.
        notifyPresenter();
    }

    protected void handleSourceSelect(Object[] params) {
        // A null first parameter means the dialog's "Add New Bank Account" entry was chosen.
        if (params[0] == null) {
            openAddBankAccount();
        } else {
            BankAccount option = (BankAccount) params[0];
            payment.setAccount(option);
        }
    }

    @Override
    public void onDateClick() {
        Analytics2.track("Payments", getScreenName(), "Select Payment Date");
        DatePickerFragment picker =
                DatePickerFragment.newInstance(payment.getDate());
        picker.setListener(new DateSelectListener());
        host.getView().showDialogInternal(picker, "sypi.pay.dialog.date");
    }

    @Override
    public void onSourceClick() {
        Analytics2.track("Payments", getScreenName(), "Select Source");
        // With no accounts on file there is nothing to pick, so bank-account entry opens directly.
        if (paymentService.getBankAccounts().isEmpty()) {
            openAddBankAccount();
        } else {
            BankAccount selected = payment.getAccount();
            ErrorDialogs.showCustomDialog(new SourceSelectDialog(paymentService.getBankAccounts(),
                    selected, host));
        }
    }

    protected void openAddBankAccount() {
        BankAccountInputPresenter presenter = new BankAccountInputPresenter(host, null,
                payment);
        // With no accounts, the payment stack is replaced by the entry screen; otherwise the entry
        // screen opens on top as a tab.
        if (paymentService.getBankAccounts().isEmpty()) {
            new NavigationOperations.Builder()
                    .addPopToRoot(FlowType.PAYMENT)
                    .addToViewControl(FlowType.PAYMENT, presenter)
                    .execute(host);
        } else {
            host.getView().openTab(FlowType.PAYMENT, presenter);
        }
    }

    /**
     * Returns the screen name with which pages are tracked.
     */
    abstract protected String getScreenName();

    /**
     * Turns a picked date into a Date and broadcasts it as DATE_SELECT. Calendar.set treats month
     * as zero-based and keeps the current time of day, so (2020, 0, 5) gives 5 January at the
     * present clock time.
     */
    public static class DateSelectListener implements DatePickerFragment.DateSelectListener {
        protected DateSelectListener() {
        }

        @Override
        public void onDateSelected(int year, int month, int day) {
            Calendar requestedDate = GregorianCalendar.getInstance();
            requestedDate.set(year, month, day);
            DialogEventBus.notifyListeners(UiEvent.UiEventType.DATE_SELECT, requestedDate.getTime());
        }
    }

    /**
     * Single-choice dialog listing the bank accounts plus one trailing "add new" entry; the choice
     * is sent as SOURCE_SELECT only when the positive button is pressed.
     */
    public static class SourceSelectDialog implements
            DialogInterface.OnClickListener, DialogEventBus.DialogFactory {
        final String title;
        public final List<BankAccount> accounts;
        public Integer selectedIndex = 0;
        public final String[] labels;

        protected SourceSelectDialog(List<BankAccount> accounts, BankAccount selected,
                                     ScriptManager host) {
            title = host.getConfig().getStringRes(
                    "pmt_schedulesource_header_label_text", R.string.sypi_payments_select_source);
            this.accounts = accounts;
            int count = accounts.size();
            // The label array has one slot more than the accounts. For example, 2 accounts give
            // labels of length 3, and index 2 is the add-new entry.
            labels = new String[count + 1];
            for (int i = 0; i < count; ++i) {
                BankAccount bank = accounts.get(i);
                labels[i] = bank.getDisplayName();
                // The preselected row is matched by reference, not by equals; with no match the
                // first row stays selected.
                if (bank == selected) {
                    selectedIndex = i;
                }
            }
            labels[count] = "Add New Bank Account";
        }

        @NonNull
        @Override
        public Dialog create(Context context) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title)
                    .setSingleChoiceItems(new CheckedStringAdapter(context, labels),
                            selectedIndex, this)
                    .setPositiveButton(R.string.sypi_select,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // An index at or past the account count can only be the
                                        // trailing add-new entry.
                                        if (selectedIndex >= accounts.size()) {
                                            // The last entry adds a new bank account
                                            Object[] args = new Object[]{null};
                                            DialogEventBus.notifyListeners(UiEvent.UiEventType.SOURCE_SELECT, args);
                                        } else {
                                            BankAccount selectedBank = accounts.get(selectedIndex);
                                            DialogEventBus.notifyListeners(UiEvent.UiEventType.SOURCE_SELECT,
                                                    selectedBank);
                                        }
                                    } catch (Throwable t) {
                                        Logger2.logException(t);
                                    }
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(R.string.sypi_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            return builder.create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only records the highlighted row; nothing is sent until the positive button is
            // pressed.
            selectedIndex = which;
        }
    }

}
