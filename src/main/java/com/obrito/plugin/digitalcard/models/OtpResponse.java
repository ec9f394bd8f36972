/*
 * Carries the reply to an OTP step as a success flag, next-step string, user message and error
 * text, all null until filled reflectively.
 */
package com.obrito.plugin.digitalcard.models;

import java.io.Serializable;

public class OtpResponse implements Serializable {

    private Boolean success;
    private String next_step;
    private String user_message;
    private String errors;

    public OtpResponse() {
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
