/*
 * Builds a flat account view, with ending, card art label, id, balance and due figures, and a
 * transaction list, either straight from a JSON object or by copying a Gen5Account.
 * parseSnapshotData is the list entry point: Gen5Account.parseMultiAccounts reads the snapshot's
 * available_cards array, and each result goes through the copying constructor. Both paths fill the
 * same final fields, so the getters behave alike whichever constructor ran. toString renders every
 * field except the ending.
 */
package com.obrito.plugin.model;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welsavel.sdk.utility.JsonTool;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class Account {
    /**
     * Gson fills these fields by reflection from JSON keys named date, value and label; the
     * copying constructor sets them directly.
     */
    public static class Transaction {
        private String date;
        private String value;
        private String label;

        public String getDate(){
            return date;
        }
        public String getValue() {
            return value;
        }
        public String getLabel(){
            return label;
        }
    }

    private final String ending;
    private final String cardArtLabel;
    private final String accountId;
    private final String currentBalance;
    private final String availableCredit;
    private final String minPaymentDue;
    private final String paymentDueDate;
    /**
     * Created empty for every instance and appended to only during construction.
     */
    private final List<Transaction> transactions = new ArrayList<>();

    public Account(JsonObject object) {
        // keep only the last whitespace-separated token of the account ending
        String accountEnding = JsonTool.getStringOrEmpty(object,"account_ending");
        // For example "Card ending 1234" leaves "1234"; an empty string has no tokens, so the
        // ending stays empty.
        StringTokenizer st = new StringTokenizer(accountEnding);
        while (st.hasMoreTokens()) accountEnding = st.nextToken();
        this.ending = accountEnding;
        this.cardArtLabel = JsonTool.getStringOrEmpty(object,"card_art_label");
        this.accountId = JsonTool.getStringOrEmpty(object,"accountID");

        // All four amount fields are read from this nested object rather than from the top level.
        JsonObject acctAmounts = JsonTool.getJsonObject(object,"account_amounts");
        this.currentBalance = JsonTool.getStringOrEmpty(acctAmounts,"current_balance");
        this.availableCredit = JsonTool.getStringOrEmpty(acctAmounts,"available_credit");
        this.minPaymentDue = JsonTool.getStringOrEmpty(acctAmounts,"total_min_due");
        this.paymentDueDate = JsonTool.getStringOrEmpty(acctAmounts,"payment_due_date");

        JsonObject transactionHistory = JsonTool.getJsonObject(object,"transaction_hist");
        JsonArray txnArray = JsonTool.getJsonArray(transactionHistory, "transactions");
        // Both the history object and its array must be present; otherwise the list stays empty.
        if (null != transactionHistory && null != txnArray) {
            Gson gson = new Gson();
            for (JsonElement txElement : txnArray) {
                // Non-object array entries are skipped rather than failing the whole account.
                if (txElement.isJsonObject()) {
                    Transaction transaction = gson.fromJson(txElement.getAsJsonObject(), Transaction.class);

                    transactions.add(transaction);
                }
            }
        }
    }

    /**
     * Takes values as Gen5Account supplies them: a missing ending is already the empty string, and
     * no token trimming is applied on this path.
     */
    public Account(Gen5Account acct2) {
        this.ending = acct2.getAccountEnding();
        Gen5Account.Amounts amounts = acct2.getAccountAmounts();
        this.currentBalance = amounts.getCurrentBalance();
        this.availableCredit = amounts.getAvailableCredit();
        this.minPaymentDue = amounts.getTotalMinDue();
        this.paymentDueDate = amounts.getPaymentDueDate();
        this.cardArtLabel = acct2.getCardArtLabel();
        this.accountId = acct2.getAccountID();

        List<Gen5Account.Transaction> transactions = acct2.getTransactions();
        copyTransactions(transactions);
    }

    /**
     * Copies field by field into this class's own Transaction, so callers never hold Gen5Account
     * objects; getTransactions supplies an empty list when there is no history object.
     */
    private void copyTransactions(List<Gen5Account.Transaction> transactions) {
        for (Gen5Account.Transaction transaction : transactions) {
            Transaction tx = new Transaction();
            tx.date = transaction.getDate();
            tx.value = transaction.getValue();
            tx.label = transaction.getLabel();
            this.transactions.add(tx);
        }
    }

    public String getEnding() {
        return ending;
    }

    public String getCurrentBalance() {
        return currentBalance;
    }

    public String getAvailableCredit() {
        return availableCredit;
    }

    public String getMinPaymentDue() {
        return minPaymentDue;
    }

    public String getPaymentDueDate() {
        return paymentDueDate;
    }

    public String getCardArtLabel() {return cardArtLabel;}

    /**
     * Returns the same value as getCardArtLabel.
     */
    public String getAccountTier() { return cardArtLabel; }

    public String getAccountId() {
        return accountId;
    }

    /**
     * Returns the internal list itself, so changes a caller makes show up in this account.
     */
    public List<Transaction> getTransactionHistory() {
        return transactions;
    }

    /**
     * A null snapshot or one without available_cards yields an empty list.
     */
    public static List<Account> parseSnapshotData(JsonObject snapshotObject) {
        List <Gen5Account> gen5 = Gen5Account.parseMultiAccounts(snapshotObject);

        List<Account> list = new ArrayList<>();
        for (Gen5Account acct2 : gen5) {
            list.add(new Account(acct2));
        }
        return list;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        // top level properties
        builder.append(String.format("Account Id : %s\n", getAccountId()));
        builder.append(String.format("Current Balance : %s\n", getCurrentBalance()));
        builder.append(String.format("Available Credit : %s\n", getAvailableCredit()));
        builder.append(String.format("Min Payment Due : %s\n", getMinPaymentDue()));
        builder.append(String.format("Payment Due date : %s\n", getPaymentDueDate()));
        builder.append(String.format("Cart Art Label : %s\n", getCardArtLabel()));

        // transactions
        builder.append("Transactions :\n");
        List<Account.Transaction> transactions = getTransactionHistory();
        for (Account.Transaction transaction : transactions) {
            builder.append(String.format("\t\tLabel : %s\n", transaction.getLabel()));
            builder.append(String.format("\t\tValue : %s\n", transaction.getValue()));
            builder.append(String.format("\t\tDate : %s\n", transaction.getDate()));
            builder.append("\n");
        }

        builder.append("\n");
        return builder.toString();
    }
}
