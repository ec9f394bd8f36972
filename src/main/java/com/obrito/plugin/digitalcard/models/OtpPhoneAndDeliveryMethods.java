package com.obrito.plugin.digitalcard.models;

import java.io.Serializable;

/**
 * The phones and delivery methods a reply offers for a one-time passcode. Gson fills the fields
 * from the keys of the same names.
 */
public class OtpPhoneAndDeliveryMethods implements Serializable {

    private MethodOrOption[] phone_options;
    private MethodOrOption[] delivery_methods;

    public MethodOrOption[] getPhoneNumbers() {
        return phone_options;
    }

    public MethodOrOption[] getDeliveryMethods() {
        return delivery_methods;
    }

    /**
     * One phone or delivery method: the id sent back with the OTP request, and the label shown.
     */
    public static class MethodOrOption implements Serializable {
        private String method_id;
        private String label;

        public String getMethodId() {
            return method_id;
        }

        public String getLabel() {
            return label;
        }
    }
}
