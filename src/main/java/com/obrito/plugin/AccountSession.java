package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welsavel.sdk.utility.JsonTool;
import com.obrito.plugin.model.Gen5Account;

import java.util.ArrayList;
import java.util.List;

/**
 * Session state for the signed-in account. Most fields are guarded by this object's monitor, but
 * loginState uses stateLock so login checks do not wait behind account parsing.
 */
public class AccountSession {

    /**
     * Public and mutable. isDualCard compares against it ignoring case.
     */
    public static String dualCardType = "dualcard";

    /**
     * One entry of the dual card list. Each accessor locks on the card itself, and most setters
     * are package-private, so only parseDualCards fills them.
     */
    public static class DualCard {
        private String accountId;
        private String balance;
        private String cardName;
        private String cardThumbnail;
        private String selectedAccount;
        private String selectedAccountType;
        private String selectedClientId;
        private String last4;
        private JsonObject accountAmounts;

        public synchronized String getAccountId() {
            return accountId;
        }

        synchronized void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        public synchronized String getBalance() {
            return balance;
        }

        synchronized void setBalance(String balance) {
            this.balance = balance;
        }

        public synchronized String getCardName() {
            return cardName;
        }

        synchronized void setCardName(String cardName) {
            this.cardName = cardName;
        }

        public synchronized String getCardThumbnail() {
            return cardThumbnail;
        }

        synchronized void setCardThumbnail(String cardThumbnail) {
            this.cardThumbnail = cardThumbnail;
        }

        public synchronized String getSelectedAccount() {
            return selectedAccount;
        }

        synchronized void setSelectedAccount(String selectedAccount) {
            this.selectedAccount = selectedAccount;
        }

        public synchronized String getSelectedAccountType() {
            return selectedAccountType;
        }

        synchronized void setSelectedAccountType(String selectedAccountType) {
            this.selectedAccountType = selectedAccountType;
        }

        public synchronized String getSelectedClientId() {
            return selectedClientId;
        }

        synchronized void setSelectedClientId(String selectedClientId) {
            this.selectedClientId = selectedClientId;
        }

        public synchronized JsonObject getAccountAmounts() {
            return accountAmounts;
        }

        public synchronized void setAccountAmounts(JsonObject accountAmounts) {
            this.accountAmounts = accountAmounts;
        }

        public synchronized String getLast4() {
            return last4;
        }

        public synchronized void setLast4(String last4) {
            this.last4 = last4;
        }
    }

    /**
     * getDualCards and getAccounts return these same lists, not copies, so callers see later
     * clears and refills.
     */
    public final List<DualCard> dualCards = new ArrayList<>();

    public final List<Gen5Account> accounts = new ArrayList<>();

    /**
     * Guards only loginState. It is separate from the instance monitor that guards the other
     * fields.
     */
    private final Object stateLock = new Object();

    private String cardType = "";
    private String accountId = "";
    private String clientId = "";
    private String cardName = "";
    private String imageData = "";
    private boolean initialized = false;

    private JsonObject accountJson;

    private AccountSession.LoginState loginState = AccountSession.LoginState.LOGGED_OUT;

    private Gen5Account selectedAccount;

    /**
     * Returns every field to the value its initializer gives, and empties both lists.
     */
    synchronized void reset() {
        dualCards.clear();
        accounts.clear();
        cardType = "";
        accountId = "";
        clientId = "";
        cardName = "";
        imageData = "";
        initialized = false;
        loginState = AccountSession.LoginState.LOGGED_OUT;
        accountJson = null;
        selectedAccount = null;
    }

    public synchronized Gen5Account getAccount() {
        return selectedAccount;
    }

    public synchronized void setSelectedAccount(Gen5Account selectedAccount) {
        this.selectedAccount = selectedAccount;
    }

    public synchronized String getAccountId() {
        return accountId;
    }

    public synchronized void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public AccountSession.LoginState getLoginState() {
        synchronized (stateLock) {
            return loginState;
        }
    }

    public void setLoginState(AccountSession.LoginState loginState) {
        synchronized (stateLock) {
            this.loginState = loginState;
        }
    }

    public enum LoginState {
        LOGGED_OUT,
        CHALLENGE,
        LOGGED_IN,
        SNAPSHOT,
        SNAPSHOT_PROMPT
    }

    public synchronized JsonObject getAccountJson() {
        return accountJson;
    }

    public synchronized void setAccountJson(JsonObject accountJson) {
        this.accountJson = accountJson;
    }

    public boolean isLoggedIn() {
        synchronized (stateLock) {
            return loginState == LoginState.LOGGED_IN;
        }
    }

    public synchronized List<Gen5Account> getAccounts() {
        return accounts;
    }

    /**
     * The list is cleared before parsing. If parseMultiAccounts throws, accounts stays empty and
     * no event is sent. Any Throwable, including one from dispatch, is swallowed. The event is
     * sent outside the lock.
     */
    public void parseAccounts(JsonObject data) {
        try {
            synchronized (this) {
                accounts.clear();
                accounts.addAll(Gen5Account.parseMultiAccounts(data));
            }
            ScriptManager.getInstance().dispatchEvent(PlugInEventListener.PlugInEvent.ACCOUNT_INFO);
        } catch (Throwable t) {
            // parse failures are ignored
        }
    }

    public synchronized List<DualCard> getDualCards() {
        return dualCards;
    }

    /**
     * Always clears first, so null or an empty array leaves an empty list. Elements that are not
     * objects are skipped. Missing string fields become "", but a missing "account_amounts" is
     * stored as null.
     */
    public synchronized void parseDualCards(JsonArray accounts) {
        dualCards.clear();
        if (accounts == null || accounts.size() == 0) {
            return;
        }
        for (JsonElement element : accounts) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject accountData = element.getAsJsonObject();
            DualCard dualCard = new DualCard();
            dualCard.setSelectedClientId(JsonTool.getStringOrEmpty(accountData, "selected_clientId"));
            dualCard.setSelectedAccountType(JsonTool.getStringOrEmpty(accountData, "selected_accountType"));
            dualCard.setAccountId(JsonTool.getStringOrEmpty(accountData, "accountID"));
            dualCard.setBalance(JsonTool.getStringOrEmpty(accountData, "balance"));
            dualCard.setSelectedAccount(JsonTool.getStringOrEmpty(accountData, "selected_account"));
            dualCard.setCardName(JsonTool.getStringOrEmpty(accountData, "card_name"));
            dualCard.setCardThumbnail(JsonTool.getStringOrEmpty(accountData, "card_thumbnail"));
            dualCard.setAccountAmounts(accountData.getAsJsonObject("account_amounts"));
            dualCard.setLast4(JsonTool.getStringOrEmpty(accountData, "last4"));
            dualCards.add(dualCard);
        }
    }

    /**
     * Updates the current object with new account data
     */
    public synchronized void updateAccount(JsonObject accountData) {
        // Null input changes nothing and sends no ACCOUNT_INFO event.
        if (accountData == null) {
            return;
        }
        final PlugInConfig config = PlugInConfig.getInstance();
        String strValue;
        // A missing card_type falls back to the configured official company name. Here and below,
        // only non-empty values overwrite, so absent keys keep the previous values.
        strValue = JsonTool.getString(accountData, "card_type", config.getString("official_company_name"));
        if (!TextUtils.isEmpty(strValue)) {
            cardType = strValue;
        }
        strValue = JsonTool.getStringOrEmpty(accountData, "accountID");
        if (!TextUtils.isEmpty(strValue)) {
            accountId = strValue;
        }
        strValue = JsonTool.getStringOrEmpty(accountData, "image_data");
        if (!TextUtils.isEmpty(strValue)) {
            imageData = strValue;
        }
        // selectedAccount is replaced only when the response parses to an account.
        Gen5Account account = Gen5Account.parseAccount(accountData);
        if (account != null) {
            selectedAccount = account;
        }
        // Dispatched while still holding this object's monitor.
        ScriptManager.getInstance().dispatchEvent(PlugInEventListener.PlugInEvent.ACCOUNT_INFO);
    }

    /**
     * Null or any other value gives false.
     */
    public static boolean isDualCard(final String accountCardType) {
        return dualCardType.equalsIgnoreCase(accountCardType);
    }

}
