/*
 * Turns payment history JSON into PaymentRecord objects and chooses a message to show when a
 * response carries one. parsePaymentHistory walks the payment_hist array and skips elements that
 * are not objects. It gives each record its array position as index only for retail-card backends
 * and -1 otherwise. getDisplayId later shows that index, or falls back to the payment id. Text
 * fields missing from an entry become NOT_AVAILABLE or empty.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welsavel.sdk.utility.JsonTool;

import java.util.ArrayList;
import java.util.List;

public class PaymentRecord {

    private String amount;
    private String paySource;
    private String paymentDate;
    private long index;
    private String paymentId;
    private String status;
    private String confirmationNumber;
    private boolean modifiable;
    static String NOT_AVAILABLE = "N/A";

    public static List<PaymentRecord> parsePaymentHistory(JsonObject response, ScriptManager core) {
        ArrayList<PaymentRecord> payments = new ArrayList<>();

        JsonArray paymentArray = JsonTool.getJsonArray(response, "payment_hist");
        // A missing array yields an empty list, never null.
        if (paymentArray == null) {
            return payments;
        }

        int count = paymentArray.size();
        for (int i = 0; i < count; i++) {
            JsonElement element = paymentArray.get(i);
            if (element.isJsonObject()) {
                // Example: with a retail card the third element gets index 2, otherwise every
                // record gets -1; i counts all elements, so skipped non-objects leave gaps in the
                // numbering.
                int index = core.isRetailCard() ? i : -1;
                payments.add(new PaymentRecord((JsonObject)element, index));
            }
        }

        return payments;
    }

    public static String getErrorMessage(ScriptManager core, JsonObject response) {
        String defaultMessage = core.getAppContext().getString(R.string.sypi_payments_none);

        // A non-empty user_message wins; otherwise the errors key is read, and the bundled
        // no-payments string is used when that is absent too.
        String userMessage = JsonTool.getFirstFromStringOrArray(response, "user_message", null);
        if (TextUtils.isEmpty(userMessage)) {
            userMessage = JsonTool.getFirstFromStringOrArray(response, "errors", defaultMessage);
        }
        return userMessage;
    }

    public PaymentRecord(JsonObject payment, int index) {
        this.index = index;

        // A null object yields null text fields, an empty id and a record that cannot be modified;
        // confirmationNumber also stays null.
        if(null == payment) {
            this.amount = null;
            this.paySource = null;
            this.paymentDate = null;
            this.status = null;
            this.paymentId = "";
            this.modifiable = false;
            return;
        }

        this.amount = JsonTool.getString(payment, "amount", NOT_AVAILABLE);
        this.paySource = JsonTool.getString(payment, "pay_source", NOT_AVAILABLE);
        this.paymentDate = JsonTool.getString(payment, "payment_date", NOT_AVAILABLE);
        this.paymentId = JsonTool.getStringOrEmpty(payment,"payment_id");
        this.status = JsonTool.getString(payment, "status", NOT_AVAILABLE);
        this.confirmationNumber = JsonTool.getStringOrEmpty(payment,"confirmation_number");
        this.modifiable = JsonTool.getBoolean(payment, "is_payment_modifiable", false);
    }

    /** Creates an empty payment record. */
    public PaymentRecord() {
    }

    public String getConfirmationNumber() {
        return confirmationNumber;
    }

    public String getStatus() {
        return status;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public String getPaySource() {
        return paySource;
    }

    public String getAmount() {
        return amount;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getDisplayId() {
        // Zero is a valid displayed index, so records from the no-argument constructor show "0";
        // only negative indexes fall back to paymentId.
        if (index >= 0) {
            return Long.toString(index);
        }
        return paymentId;
    }

    public boolean isModifiable() {
        return modifiable;
    }
}
