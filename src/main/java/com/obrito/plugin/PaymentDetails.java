package com.obrito.plugin;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class PaymentDetails {

    /** Flag indicating if this is for a new payment or existing one. */
    private final boolean newPayment;

    /** Card source of the payment */
    private AmountOption cardSource;

    /** Bank Account source for payment */
    private BankAccount selectedAccount;

    /** Amount of payment */
    private String amount;

    /** Date of payment */
    private Date date = new Date();

    /** Bank Account ID, if available */
    private String accountId;

    /** Payment being edited - may be null */
    private PaymentRecord payment;

    /** Bank Account display name */
    private String accountName;

    public PaymentDetails() {
        this.newPayment = true;
    }

    /**
     * Edit mode. Date, account name and amount are seeded from the existing record.
     */
    public PaymentDetails(PaymentRecord payment) {
        if (payment == null) {
            throw new IllegalArgumentException("Payment can not be null");
        }

        this.newPayment = false;

        // Setup Payment
        this.payment = payment;
        // May be null when neither date format matches, which replaces the default of now.
        this.date = parseDate(payment);

        // Setup Payment: Account
        this.accountName = payment.getPaySource();

        // Setup Payment: Amount
        String rawAmount = payment.getAmount();
        if (!TextUtils.isEmpty(rawAmount)) {
            // Strips only dollar signs. "$25.00" becomes "25.00", but thousands separators stay.
            this.amount = rawAmount.replace("$", "");
        } else {
            this.amount = "";
        }
    }

    /**
     * Does nothing without an account name, so new payments get no default. An unmatched name
     * falls back to the first account.
     */
    public void selectDefaultAccount(@NonNull UiEvent event) {
        if (TextUtils.isEmpty(this.accountName)) {
            return;
        }

        // Find matching Bank Account
        List<BankAccount> accounts = event.getBankAccounts();
        if (accounts.isEmpty()) {
            return;
        }

        BankAccount found = null;
        for (BankAccount account : accounts) {
            // The match is case-insensitive on the display name.
            if (accountName.equalsIgnoreCase(account.getDisplayName())) {
                found = account;
                break;
            }
        }
        if (found != null) {
            setAccount(found);
        } else {
            setAccount(accounts.get(0));
        }
    }

    /**
     * Tries numeric month/day/year first, then the long weekday and month-name form. Both use
     * Locale.US. Returns null if neither parses.
     */
    private Date parseDate(PaymentRecord payment) {
        Date found = null;

        try {
            found = new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(payment.getPaymentDate());
        } catch(Throwable ee) {
            Logger2.logException(ee);
        }

        if (found != null) {
            return found;
        }

        try {
            found = new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.US).parse(payment.getPaymentDate());
        } catch(Throwable ee) {
            Logger2.logException(ee);
        }

        return found;
    }

    public boolean isNew() { return this.newPayment; }

    public AmountOption getCardSource() {
        return cardSource;
    }

    public void setCardSource(AmountOption cardSource) {
        this.cardSource = cardSource;
    }

    public BankAccount getAccount() {
        return selectedAccount;
    }

    /**
     * Also overwrites accountName and accountId from the account, so they stay consistent with the
     * selection.
     */
    public void setAccount(BankAccount account) {
        this.selectedAccount = account;
        this.accountName = account.getDisplayName();
        this.accountId = account.getBankId();
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAccountName() {
        return accountName;
    }

    public Date getDate() {
        return this.date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getAccountId() {
        return this.accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public PaymentRecord getPayment() { return this.payment; }

    /**
     * Method to check if the payment is valid to process.
     * @param payment the payment to check
     * @return true if the card source, account, date and amount are all set.
     */
    public static boolean isValid(PaymentDetails payment) {
        // accountId is not checked here.
        return (null != payment
                && null != payment.getCardSource()
                && null != payment.getAccount()
                && null != payment.date
                && !TextUtils.isEmpty(payment.amount));
    }
}
