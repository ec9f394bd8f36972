/*
 * Wraps one transaction's JSON as description, date and amount strings, each empty when its key is
 * missing, and keeps the source object; the nested LabelValuePair reads label and value the same
 * way.
 */
package com.obrito.plugin;

import com.google.gson.JsonObject;
import com.welsavel.sdk.utility.JsonTool;

import java.io.Serializable;

public class TransactionSummary {
    private final String description;
    private final String date;
    private final String amount;
    private final JsonObject source;

    public TransactionSummary(JsonObject source) {
        this.source = source;
        this.description = JsonTool.getStringOrEmpty(source, "description");
        this.date = JsonTool.getStringOrEmpty(source, "date");
        this.amount = JsonTool.getStringOrEmpty(source, "amount");
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Both fields are Strings, so Java serialization covers the whole pair.
     */
    public static class LabelValuePair implements Serializable
    {
        private final String label;
        private final String value;

        public LabelValuePair(JsonObject source) {
            this.label = JsonTool.getStringOrEmpty(source, "label");
            this.value = JsonTool.getStringOrEmpty(source, "value");
        }

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }
    }
}
