/*
 * Holds the current account's transaction list, filter options and server message. fetchHistory
 * hands a blocking transaction_history request to the SDK executor behind a progress spinner; the
 * reply is parsed into these lists and TRANSACTION_HISTORY is dispatched, while readers receive
 * copies. bindAccount must run first to register for LOGIN_UPDATED, after which the list is
 * cleared whenever the user is no longer logged in.
 */
package com.obrito.plugin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.JsonTool;

import java.util.ArrayList;
import java.util.List;

public class TransactionHistoryManager implements PlugInEventListener {

    private final List<TransactionSummary> transactions = new ArrayList<>();
    private final List<TransactionSummary.LabelValuePair> filters = new ArrayList<>();
    private String userMessage = "";

    private final ScriptManager plugIn;
    private AccountManager2 accountManager;

    private JsonArray rawFilters = null;

    TransactionHistoryManager(ScriptManager plugIn) {
        this.plugIn = plugIn;
    }

    void bindAccount() {
        accountManager = plugIn.getAuthManager();
	    plugIn.addEventListener(this);
    }

	void clearTransactions() {
		// Only the transactions are cleared; the filters and the user message are kept.
		transactions.clear();
	}

    public synchronized TransactionSummary.LabelValuePair getFirstFilter() {
        // Null until a response with a non-empty "filters" array has been parsed.
        if (filters.isEmpty()) {
            return null;
        }
        return filters.get(0);
    }

    public synchronized List<TransactionSummary> getTransactions() {
        // Returns a copy, so callers can iterate it while a new response is being parsed.
        return new ArrayList<>(transactions);
    }

    public synchronized List<TransactionSummary.LabelValuePair> getFilters() {
        return new ArrayList<>(filters);
    }


    public synchronized String getErrorMessage() {
        return userMessage;
    }


    @Override
    public void onEvent(PlugInEventListener.PlugInEvent newEvent) {
        switch (newEvent) {
            case LOGIN_UPDATED:
                if (!plugIn.getAuthManager().isLoggedIn()) {
                    clearTransactions();
                }
                break;
        }
    }

    public void fetchDefaultHistory() {
        fetchHistory("-1");
    }

    public void fetchHistory(final String period) {
        // The spinner starts on the calling thread and ends inside the Runnable after
        // requestHistory returns, which also happens when the fetch fails.
        PlugInScreen.getCurrent().beginProgress();
        WelsavelSdk.execute(new Runnable() {
            @Override
            public void run() {
                requestHistory(period);
                PlugInScreen.getCurrent().endProgress();
            }
        });

    }

    public void requestHistory(String period) {
        SypiRequest request = new SypiRequest("transaction_history");
        request.addProfileId();
        request.addElement("accountID", plugIn.getAuthManager().getSession().getAccountId());
        request.addElement("transactions_period", period);

        JsonObject response = null;
        // Any Throwable, runtime errors included, is logged and treated as no response: nothing is
        // parsed and no event is dispatched.
        try {
            response = request.fetchResponse();
        } catch (Throwable trowable) {
            Logger2.logException(trowable);
        }

        if (response == null) {
            return;
        }
        Logger2.logDebug("transaction_history", response.toString());

        parseHistory(response);
        plugIn.dispatchEvent(PlugInEventListener.PlugInEvent.TRANSACTION_HISTORY);
    }

    /**
     * The message is taken even from a failed response, defaulting to "No transactions", but the
     * lists change only on success. Each list is replaced only when its array is present, so a
     * response without "filters" keeps the old filters, and entries that are not objects are
     * skipped.
     */
    synchronized void parseHistory(JsonObject response) {

        userMessage = JsonTool.getString(response, "user_message", "No transactions");
        if (!JsonTool.getBoolean(response, "success", false)) {
            return;
        }

        //
        // Retrieve the requested history
        //
        JsonArray requestedHistory = JsonTool.getJsonArray(response, "requested_history");
        if (requestedHistory != null) {
            transactions.clear();
            for (JsonElement jsonElement : requestedHistory) {
                if (jsonElement.isJsonObject()) {
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    transactions.add(new TransactionSummary(jsonObject));
                }
            }
        }


        //
        // Retrieve the filters
        //
        JsonArray filterArray = JsonTool.getJsonArray(response, "filters");
        if (filterArray != null) {
            filters.clear();
            for (JsonElement jsonElement : filterArray) {
                if (jsonElement.isJsonObject()) {
                    filters.add(new TransactionSummary.LabelValuePair(jsonElement.getAsJsonObject()));
                }
            }
        }
    }
}
