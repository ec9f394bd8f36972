package com.obrito.plugin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.JsonTool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The payments module (ScriptManager.getPaymentManager()): the account's payments and bank
 * accounts, the requests of the payment screens, and the reply of the last payment for the
 * confirmation screens.
 *
 * Request types: payment_history; get_bank_accounts; add_bank_account; user_payment, whose step 0
 * loads the amount options and step 1 makes the payment; edit_payment, whose step 0 loads a
 * scheduled payment with its options and step 1 changes it. PaymentListPresenter sends
 * delete_payment.
 */
public class UiEvent
{
    /**
     * What the payment pickers and dialogs send through DialogEventBus.
     */
    public enum UiEventType
    {
        AMOUNT_SELECT,
        DATE_SELECT,
        SOURCE_SELECT,
        ADD_BANK_ERROR
    }

    private final ScriptManager plugIn;
    /**
     * Set by init, which runs once every module exists.
     */
    private AccountManager2 accountManager;

    /**
     * All mutable state below is read and written only while holding this object's lock.
     */
    private final List<PaymentRecord> payments = new ArrayList<>();
    private String paymentMessage = "";
    private final List<BankAccount> bankAccounts = new ArrayList<>();
    private JsonObject lastPayment = null;

    UiEvent(ScriptManager plugIn)
    {
        this.plugIn = plugIn;
    }

    void init()
    {
        accountManager = plugIn.getAuthManager();
    }

    /**
     * Drops the user's payments, bank accounts and last payment.
     */
    synchronized void clear()
    {
        payments.clear();
        paymentMessage = "";
        bankAccounts.clear();
        lastPayment = null;
    }

    /**
     * After a login: the payments of the account now logged in replace those held.
     */
    void resetState()
    {
        clear();
        refreshPayments();
    }

    /**
     * The payments made and scheduled, newest first as the server lists them.
     */
    public synchronized List<PaymentRecord> getScheduledPayments()
    {
        return new ArrayList<>(payments);
    }

    /**
     * The message the payments tab shows when there are no payments.
     */
    public synchronized String getPaymentHistory()
    {
        return paymentMessage;
    }

    /**
     * Loads the payments on the SDK executor; PAYMENT is dispatched when they are in.
     */
    public void refreshPayments()
    {
        PlugInScreen.getCurrent().beginProgress();
        WelsavelSdk.execute(new Runnable()
        {
            @Override
            public void run()
            {
                requestPayments();
                PlugInScreen.getCurrent().endProgress();
            }
        });
    }

    /**
     * Blocking. A failed fetch keeps the payments held and dispatches nothing; a reply without
     * payments leaves none, with its message.
     */
    void requestPayments()
    {
        SypiRequest request = createRequest("payment_history");
        JsonObject response = null;
        try
        {
            response = request.fetchResponse();
        }
        catch (Throwable t)
        {
            Logger2.logException(t);
        }
        if (response == null)
            return;
        Logger2.logDebug("payment_history", response.toString());

        List<PaymentRecord> parsed = PaymentRecord.parsePaymentHistory(response, plugIn);
        String message = PaymentRecord.getErrorMessage(plugIn, response);
        synchronized (this)
        {
            payments.clear();
            payments.addAll(parsed);
            paymentMessage = message;
        }
        plugIn.dispatchEvent(PlugInEventListener.PlugInEvent.PAYMENT);
    }

    public synchronized List<BankAccount> getBankAccounts()
    {
        return new ArrayList<>(bankAccounts);
    }

    public SypiRequest getBankAccountsRequest()
    {
        return createRequest("get_bank_accounts");
    }

    /**
     * Keeps the bank accounts of a get_bank_accounts reply in place of those held.
     *
     * @return true if the reply holds at least one account
     */
    public boolean parseBankAccounts(JsonObject response)
    {
        List<BankAccount> parsed = new ArrayList<>();
        JsonArray array = JsonTool.getJsonArray(response, "bank_accounts");
        if (array != null)
        {
            for (JsonElement element : array)
            {
                if (element.isJsonObject())
                    parsed.add(new BankAccount(element.getAsJsonObject()));
            }
        }
        synchronized (this)
        {
            bankAccounts.clear();
            bankAccounts.addAll(parsed);
            return !bankAccounts.isEmpty();
        }
    }

    /**
     * Blocking: fetches a bank accounts request and keeps its accounts. A failed fetch keeps those
     * held.
     */
    public void storeBankAccounts(SypiRequest request)
    {
        try
        {
            JsonObject response = request.fetchResponse();
            Logger2.logDebug("get_bank_accounts", response.toString());
            parseBankAccounts(response);
        }
        catch (Throwable t)
        {
            Logger2.logException(t);
        }
    }

    /**
     * BankAccount2 holds the routing number as its name and the nickname as its holder name.
     */
    public SypiRequest createAddBankRequest(BankAccount2 account)
    {
        SypiRequest request = createRequest("add_bank_account");
        request.addElement("routing_number", account.getName());
        request.addElement("account_number", account.getNumber());
        request.addElement("account_nickname", account.getHolderName());
        request.addElement("account_type", account.getAccountType());
        return request;
    }

    /**
     * Step 0 asks for the amount options, step 1 makes the payment chosen.
     */
    public SypiRequest createMakePaymentRequest(int step, PaymentDetails payment)
    {
        SypiRequest request = createRequest("user_payment");
        request.addElement("step", step);
        if (step > 0)
            addPayment(request, payment);
        return request;
    }

    /**
     * Loads the scheduled payment being edited, with the amount options and its bank account.
     */
    public SypiRequest createLoadPaymentRequest(PaymentDetails payment)
    {
        return createEditPaymentRequest(0, payment);
    }

    /**
     * Step 0 loads the scheduled payment, step 1 changes it to the choices made.
     */
    public SypiRequest createEditPaymentRequest(int step, PaymentDetails payment)
    {
        SypiRequest request = createRequest("edit_payment");
        request.addElement("step", step);
        // The server finds the payment as delete_payment does.
        PaymentRecord record = payment.getPayment();
        request.addElement("payment_id", record.getDisplayId());
        request.addElement("confirmation_number", record.getConfirmationNumber());
        if (step > 0)
            addPayment(request, payment);
        return request;
    }

    private SypiRequest createRequest(String type)
    {
        SypiRequest request = new SypiRequest(type);
        request.addProfileId();
        request.addElement("accountID", accountManager.getSession().getAccountId());
        return request;
    }

    private static void addPayment(SypiRequest request, PaymentDetails payment)
    {
        request.addElement("payment_option", payment.getCardSource().getId());
        // A typed amount carries grouping, e.g. "1,234.50"; the server takes "1234.50".
        request.addElement("amount", payment.getAmount().replace(",", ""));
        request.addElement("payment_date", new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(payment.getDate()));
        request.addElement("bank_accountID", payment.getAccountId());
    }

    /**
     * Keeps the reply of a payment made or changed for the confirmation screens.
     */
    public synchronized void storeScheduledPayment(JsonObject reply)
    {
        lastPayment = reply;
    }

    public void onSubmitted(JsonObject reply)
    {
        storeScheduledPayment(reply);
    }

    /**
     * The last payment's message, e.g. where its confirmation was mailed.
     */
    public synchronized String getLastPayment()
    {
        return JsonTool.getStringOrEmpty(lastPayment, "user_message");
    }

    /**
     * The last payment's message about when it is scheduled.
     */
    public synchronized String getLastRecurringPayment()
    {
        return JsonTool.getStringOrEmpty(lastPayment, "scheduled_message");
    }

    public synchronized String getConfirmationMessage()
    {
        return JsonTool.getStringOrEmpty(lastPayment, "confirmation_number");
    }
}
