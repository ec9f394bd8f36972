/*
 * Mirrors one card entry of a snapshot so Gson can map it by field name, including the nested
 * Amounts, TransactionHistory and Transaction types. parseMultiAccounts turns the available_cards
 * array into a list and attaches an image URL that ScriptManager looks up by each card's art
 * label. parseAccount reads a single object and rejects it when amounts or available credit are
 * missing. getCardArtLabel falls back to card_thumbnail, and Account copies values out through the
 * getters.
 */
package com.obrito.plugin.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welsavel.sdk.utility.JsonTool;
import com.obrito.plugin.ScriptManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Gen5Account {

    private Amounts account_amounts;
    private String account_ending;
    /**
     * Read only as the preferred source in getCardArtLabel.
     */
    @Deprecated private String card_art_label;
    private String snapshot_token;
    private String accountID;
    private String card_thumbnail;
    private  TransactionHistory transaction_hist;
    /**
     * Set by parseMultiAccounts after deserialization, overwriting anything Gson mapped.
     */
    private String imageUrl;

    public Gen5Account(String url, String accountID){
        this.imageUrl   = url;
        this.accountID  = accountID;
    }

    public Gen5Account(){

    }

    public static class Amounts {
        String available_credit;
        String current_balance;
        String statement_balance;
        String total_min_due;
        String payment_due_date;
        String total_credit_limit;

        /**
         * Returns null for a null object, and also when Gson throws: the stack trace is printed
         * and the still-null local is returned.
         */
        public static Amounts parseAmounts(JsonObject obj) {
            if (obj == null) {
                return null;
            }

            Amounts amounts = null;

            try {
                amounts = new Gson().fromJson(obj, Amounts.class);
            } catch (Throwable t) {
                t.printStackTrace();
            }

            return amounts;
        }

        public String getAvailableCredit() {
            return available_credit;
        }

        public String getTotalCreditLimit() {
            return total_credit_limit;
        }


        public String getCurrentBalance() {
            return current_balance;
        }

        public String getPaymentDueDate() {
            return payment_due_date;
        }

        public String getStatementBalance() {
            return statement_balance;
        }

        public String getTotalMinDue() {
            return total_min_due;
        }
    }


    public static List<Gen5Account> parseMultiAccounts(JsonObject obj){
        if(obj == null)
            return new ArrayList< >();

        JsonArray cards = JsonTool.getJsonArray(obj, "available_cards" );

        // If no array was found, return an empty list
        if (cards == null)
        {
            return new ArrayList<>();
        }

        // Gson maps each array element by matching its keys to this class's field names.
        Gen5Account[] gen5Cards     = new Gson().fromJson(cards, Gen5Account[].class);

        if ( null != gen5Cards && gen5Cards.length > 0){
            for (Gen5Account acct : gen5Cards){
                // Looks up the image by the effective art label, so a card with no card_art_label
                // uses its card_thumbnail as the key.
                acct.imageUrl = ScriptManager.getInstance().getItemByKey(acct.getCardArtLabel());
            }
        }

        // Arrays.asList gives a fixed-size list backed by the array, so callers cannot add or
        // remove accounts.
        return Arrays.asList(gen5Cards);
    }

    /**
     * For example, an empty or null card_art_label with card_thumbnail "gold" returns "gold".
     */
    public String getCardArtLabel() {
        if (TextUtils.isEmpty(this.card_art_label)) {
            return this.card_thumbnail;
        } else {
            return this.card_art_label;
        }
    }

    public static Gen5Account parseAccount(JsonObject obj) {
        if (obj == null) {
            return null;
        }

        Gen5Account account = null;

        try {
            account = new Gson().fromJson(obj, Gen5Account.class);

            // An account lacking amounts, or whose available credit is null or empty, yields null
            // rather than a partial object.
            if (account.getAccountAmounts() == null) {
                return null;
            }

            // accounts without an available credit value are ignored
            if (TextUtils.isEmpty(account.getAccountAmounts().getAvailableCredit())) {
                return null;
            }

        } catch (Throwable t) {
            // When fromJson throws, account is still null at this point, so null is returned.
            t.printStackTrace();
        }
        return account;
    }

    /**
     * Writes to amounts and ending and reads of amounts lock the instance; the other accessors do
     * not.
     */
    public synchronized void setAccountAmounts(Amounts amounts){
        account_amounts = amounts;
    }

    public synchronized Amounts getAccountAmounts(){
        return account_amounts;
    }

    public synchronized void setAccountEnding(String account_ending) {
        this.account_ending =  account_ending;
    }

    public String getAccountEnding() {
        return TextUtils.isEmpty(account_ending)? "": account_ending;
    }

    public void setAccountID(String accountID){
        this.accountID = accountID;
    }

    public String getAccountID() {
        return accountID;
    }

    public String getSnapshotToken(){
        return snapshot_token;
    }

    public TransactionHistory getTransactionHist() {
        return transaction_hist;
    }

    /**
     * Returns a fresh empty list when there is no history object; otherwise the nested list, which
     * can still be null if the history had no transactions key.
     */
    public List<Transaction> getTransactions(){
        if(transaction_hist == null)
            return new ArrayList<Transaction>();
        return transaction_hist.getTransactions();
    }

    public String getImageUrl(){
        return imageUrl;
    }

    public void setImageUrl(String url){
    }

    //Customized transaction history object
    public static class TransactionHistory {
        String header;
        List<Transaction> transactions;

        public String getHeader() {
            return header;
        }

        public List<Transaction> getTransactions() {
            return transactions;
        }
    }

    public static class Transaction{
        String date;
        String value;
        String label;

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
}
