/*
 * Carries the reply to creating a PIN: success flag, next step, user message, error text and a
 * card locator whose nested class CardViewResponse also uses.
 */
package com.obrito.plugin.digitalcard.models;

import java.io.Serializable;

public class CreatePinResponse implements Serializable {

    private Boolean success;
    private String next_step;
    private String user_message;
    private String errors;
    private CreatePinResponse.CardLocator card_locator;

    /**
     * Wraps only the card id, exposed through getCardId.
     */
    public static class CardLocator implements Serializable
    {
        private String id;

        public String getCardId() {
            return id;
        }
    }

    public CardLocator getCardLocator() {
        return card_locator;
    }

    public CreatePinResponse() {
    }

    public Boolean isSuccess() {
        return success;
    }

    public String getNextStep() {
        return next_step;
    }

    public String getUserMessage() {
        return user_message;
    }

    public String getErrors() {
        return errors;
    }
}
