/*
 * Parses a bank account from a JSON object, reading each string field with an empty-string
 * fallback, and computes its display label once at construction. Only the bank id and that label
 * are exposed.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.welsavel.sdk.utility.JsonTool;

import java.io.Serializable;

/**
 * A bank account parsed from a JSON response, with a masked display name.
 */
public class BankAccount implements Serializable {
    private String nickname;
    private String accountNumber;
    private String bankName;

    private String bankId;
    private final String maskedLabel;

    public BankAccount(JsonObject jo) {
        nickname = JsonTool.getStringOrEmpty(jo, "account_nickname");
        accountNumber = JsonTool.getStringOrEmpty(jo, "account_number");
        bankName = JsonTool.getStringOrEmpty(jo, "bank");

        bankId = JsonTool.getStringOrEmpty(jo, "bank_id");
        // Must stay after nickname and accountNumber are assigned, since the label is built from
        // them and stored in a final field.
        maskedLabel = buildDisplayName();
    }

    public String getBankId() {
        return bankId;
    }

    public String getDisplayName() {
        return maskedLabel;
    }

    // Nickname followed by the last four digits of the account number, e.g. "Checking (*1234)"
    private String buildDisplayName() {
        String label = this.nickname;
        StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(label)) {
            builder.append(label);
        }

        // Numbers shorter than four characters add no suffix, so "123" with nickname "Savings"
        // yields only "Savings".
        if (!TextUtils.isEmpty(accountNumber) && accountNumber.length() >= 4) {
            builder.append(" (*");
            int end = accountNumber.length();
            // For "987654321", end is 9 and indexes 5 to 8 are copied, giving "4321".
            for (int index = end - 4; index < end; index++) {
                builder.append(accountNumber.charAt(index));
            }
            builder.append(")");

        }
        return builder.toString();
    }

}
