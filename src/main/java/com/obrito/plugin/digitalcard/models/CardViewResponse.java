/*
 * Holds one card-view reply: partner id, OTP phone and delivery choices, card locator, success and
 * next-step flags, the digital card and error text. It has only getters and a no-argument
 * constructor, so the snake_case fields can only be filled reflectively. getCardId reaches through
 * the nested CardLocator.
 */
package com.obrito.plugin.digitalcard.models;

import java.io.Serializable;

public class CardViewResponse implements Serializable {

    private String partner_id;
    private OtpPhoneAndDeliveryMethods.MethodOrOption [] phone_options;
    private OtpPhoneAndDeliveryMethods.MethodOrOption [] delivery_methods;
    private CreatePinResponse.CardLocator card_locator;
    /**
     * Boxed, as is success, so an absent value reads as null rather than false.
     */
    private Boolean need_otp;
    private Boolean success;
    private String next_step;
    private DigitalCard digital_card;
    private String user_message;
    private String errors;
    private String error_status;

    public CardViewResponse() {
    }

    public String getPartnerId() {
        return partner_id;
    }

    /**
     * Returns the phone_options array.
     */
    public OtpPhoneAndDeliveryMethods.MethodOrOption[] getPhoneNumbers() {
        return phone_options;
    }
    
    public OtpPhoneAndDeliveryMethods.MethodOrOption [] getDeliveryMethods(){
        return delivery_methods;
    }

    public Boolean getNeedOtp() {
        return need_otp;
    }

    public Boolean isSuccess() {
        return success;
    }

    public String getNextStep() {
        return next_step;
    }

    public DigitalCard getDigitalCard() {
        return digital_card;
    }

    public String getUserMessage() {
        return user_message;
    }

    public String getErrors() {
        return errors;
    }

    public String getErrorStatus() {
        return error_status;
    }

    /**
     * Yields null when no locator is present; otherwise the locator's id, which may itself be
     * null.
     */
    public String getCardId() {
        if (card_locator == null) {
            return null;
        }
        return this.card_locator.getCardId();
    }
}
