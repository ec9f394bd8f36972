/*
 * Holds account details from a password-reset response. The expiry date, security code and account
 * number are read from the JSON once in the constructor and then stay fixed. The temporary
 * password and user ID start as null and change only through their setters.
 */
package com.obrito.plugin;

import com.google.gson.JsonObject;
import com.welsavel.sdk.utility.JsonTool;

public class ResetAccountInfo {
    private String tempPassExpireDate; 
    private String securityCode;
    private String accountNumber;
    private String tempPassword;
    private String userId;

    public ResetAccountInfo(JsonObject response) {
        tempPassExpireDate = JsonTool.getStringOrEmpty(response, "temp_pass_expire_date");
        securityCode = JsonTool.getStringOrEmpty(response, "security_code");
        accountNumber = JsonTool.getStringOrEmpty(response,"account_number");
    }

    public String getTempPassword() {
        return tempPassword;
    }

    public void setTempPassword(String tempPassword) {
        this.tempPassword = tempPassword;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTempPassExpireDate() {
        return tempPassExpireDate;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public String getAccountNumber() {
        return accountNumber;
    }
}
