package com.obrito.plugin.login;

import com.obrito.plugin.digitalcard.models.OtpPhoneAndDeliveryMethods;

/**
 * A login reply that asks for a one-time passcode: the phones and delivery methods to choose from.
 * Gson fills the fields from the keys of the same names.
 */
public class LoginResponse {

    private OtpPhoneAndDeliveryMethods.MethodOrOption[] phone_options;
    private OtpPhoneAndDeliveryMethods.MethodOrOption[] delivery_methods;

    public OtpPhoneAndDeliveryMethods.MethodOrOption[] getPhoneOptions() {
        return phone_options;
    }

    public OtpPhoneAndDeliveryMethods.MethodOrOption[] getDeliveryMethods() {
        return delivery_methods;
    }
}
