/*
 * First step of adding a bank account: it collects the routing number, account number,
 * confirmation and account type. It validates them on every edit and builds the account from the
 * view on submit. createView reads the length limits from the plugin config and attaches a fresh
 * view. onInputChanged runs validateInput, which stops at the first failed check and shows that
 * field's error through a short delayed post. submit opens AddBankPresenter with the built
 * account, and cancel goes back one screen in the payment flow.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.welsavel.sdk.utility.UiThreadUtil;

import java.lang.ref.WeakReference;
import java.util.Locale;

public final class BankAccountInputPresenter implements ScreenFactory<View> {

    private final ScriptManager plugIn;
    /**
     * Account shown in the view; a null constructor argument is replaced with a new BankAccount2,
     * so it is never null.
     */
    private BankAccount2 accountTypeHelper;
    private final PaymentDetails payment;
    // nested views have their presenters, but we need a little something
    // to hold onto our reference of this screen and respond
    private WeakReference<AddBankStep1View> viewRef = new WeakReference<>(null);

    /**
     * These limits are zero until createView loads them, so validation relies on createView having
     * run first.
     */
    private int minCheckingLength, maxCheckingLength, minSavingsLength, maxSavingsLength;

    /**
     * @param accountTypeHelper nullable; if null, a new one will be used
     */
    public BankAccountInputPresenter(ScriptManager plugIn, BankAccount2 accountTypeHelper, PaymentDetails payment) {
        this.plugIn = plugIn;
        this.payment = payment;
        this.accountTypeHelper = accountTypeHelper != null ? accountTypeHelper : new BankAccount2();
    }

    @Override
    public View createView(Context context) {
        PlugInConfig config = plugIn.getConfig();
        // The second argument is the fallback passed to getString; a non-numeric config value
        // makes Integer.parseInt throw NumberFormatException here.
        minCheckingLength = Integer.parseInt(config.getString("min_checking_account_length", "4"));
        maxCheckingLength = Integer.parseInt(config.getString("max_checking_account_length", "16"));
        minSavingsLength = Integer.parseInt(config.getString("min_savings_account_length", "5"));
        maxSavingsLength = Integer.parseInt(config.getString("max_savings_account_length", "16"));

        // make sure we have a fresh view
        AddBankStep1View view = new AddBankStep1View(context);

        // Only the newest view keeps this presenter as its listener.
        AddBankStep1View curView = viewRef.get();
        if (curView != null)
            curView.setListener(null);
        viewRef = new WeakReference<>(view);

        // populate with values
        view.setListener(this);
        view.populate(plugIn);
        view.setAccount(accountTypeHelper);

        return view;
    }

    /**
     * Called by the view on each edit; errors are cleared only when every check passes, and the
     * Next button's enabled state mirrors the result.
     */
    public void onInputChanged(String account, String confirm, String routing) {
        AddBankStep1View view = viewRef.get();

        boolean valid = validateInput(view, account, confirm, routing);
        if (valid)
            view.clearErrors();
        view.setEnableNextButton(valid);
    }

    /**
     * Check order: routing present, account type, account present, routing length, confirm
     * present, account length for the chosen type, then match. For example, an 8-character routing
     * number with a filled account shows the routing error and never checks the confirmation.
     */
    private boolean validateInput(final AddBankStep1View view, String account, String confirm, String routing) {
        // validation stops at the first failing check

        // routing
        if (TextUtils.isEmpty(routing))
            return false;

        // account type
        BankAccount2.AccountType type = view.getAccountType(plugIn.isRetailCard());
        // Retail cards always count as checking, so they never reach the missing-type toast and
        // always use the checking length limits.
        if(plugIn.isRetailCard()){
            type = BankAccount2.AccountType.CHECKING;
        }
        if (type == BankAccount2.AccountType.NONE) {
            CharSequence message = "Must select an account type";
            Toast.makeText(view.getContext(), message, Toast.LENGTH_LONG).show();
            return false;
        }

        if (TextUtils.isEmpty(account))
            return false;

        // routing number must be exactly 9 digits
        if (routing.length() != 9) {
            // The error is set in a 10 ms delayed post on the UI thread, so it is applied after
            // the current validation call has returned.
            UiThreadUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int lenReq = 9;
                    String message = String.format(Locale.US, "Length must be %d", lenReq);
                    view.setErrorRoutingField(message);
                }
            }, 10L);
            return false;
        }
        // account confirm must contain text
        if (TextUtils.isEmpty(confirm))
            return false;

        // With the default checking limits of 4 to 16, a 3-digit account fails here and shows
        // "Must be between 4 and 16 numbers".
        int len = account.length();
        if (type == BankAccount2.AccountType.CHECKING && isCheckingLengthInvalid(len)) {
            UiThreadUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String message = String.format(Locale.US, "Must be between %d and %d numbers",
                            minCheckingLength, maxCheckingLength);
                    view.setErrorAccountField(message);
                }
            }, 10L);
            return false;
        }
        // savings accounts have their own length limits
        if (type == BankAccount2.AccountType.SAVINGS && isSavingsLengthInvalid(len)) {
            UiThreadUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String message = String.format(Locale.US, "Must be between %d and %d numbers",
                            minSavingsLength, maxSavingsLength);
                    view.setErrorAccountField(message);
                }
            }, 10L);
            return false;
        }

        // everything has passed; do the last remaining check:
        if (!account.equalsIgnoreCase(confirm)) {
            UiThreadUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setErrorAccountConfirm("Fields must match");
                }
            }, 10L);
            return false;
        }

        return true;
    }

    private boolean isCheckingLengthInvalid(int len) {
        return len < minCheckingLength || len > maxCheckingLength;
    }

    private boolean isSavingsLengthInvalid(int len) {
        return len < minSavingsLength || len > maxSavingsLength;
    }

    /**
     * Does nothing unless the view's Next button is enabled, so input that failed validation is
     * never submitted.
     */
    public void submit() {
        AddBankStep1View view = viewRef.get();

        // check valid state; ignore button press if in error
        if (!view.isNextEnabled())
            return;
        ViewUtils.hideKeyboard();

        // The retail flag is passed so the view builds the account with the same type rule that
        // validation used.
        BankAccount2 account = view.buildAccount(plugIn.isRetailCard());

        // The new AddBankPresenter registers itself with DialogEventBus as soon as it is
        // constructed.
        AddBankPresenter nextPresenter = new AddBankPresenter(plugIn, account, payment);
        plugIn.getView().openTab(FlowType.PAYMENT, nextPresenter);
    }

    public void cancel() {
        new NavigationOperations.Builder().addBack(FlowType.PAYMENT).execute(plugIn);
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }


}
