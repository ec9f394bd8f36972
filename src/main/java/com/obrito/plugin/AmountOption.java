package com.obrito.plugin;

import com.google.gson.JsonObject;
import com.welsavel.sdk.utility.JsonTool;

/**
 * One amount the user may pay, from a "payment_options" entry: e.g. the minimum payment due or the
 * current balance. An option with an empty amount is the one where the user types the amount.
 */
public class AmountOption
{
    private final String description;
    private final String id;
    private final String amount;
    /** Set when the option belongs to one card of the account; empty for the account's own. */
    private final String cardId;

    public AmountOption(String description, String id, String amount)
    {
        this.description = description;
        this.id = id;
        this.amount = amount;
        this.cardId = "";
    }

    /**
     * Missing keys become empty strings, never null.
     */
    public AmountOption(JsonObject option)
    {
        description = JsonTool.getStringOrEmpty(option, "description");
        id = JsonTool.getStringOrEmpty(option, "id");
        amount = JsonTool.getStringOrEmpty(option, "amount");
        cardId = JsonTool.getStringOrEmpty(option, "card_id");
    }

    public String getDescription()
    {
        return description;
    }

    public String getId()
    {
        return id;
    }

    public String getAmount()
    {
        return amount;
    }

    public String getCardId()
    {
        return cardId;
    }
}
