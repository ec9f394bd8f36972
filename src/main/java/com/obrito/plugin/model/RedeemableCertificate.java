/*
 * Represents a reward certificate built from JSON or from an amount and an expiration date, and
 * computes at construction whether it falls within the configured expiring window. computeExpiring
 * parses the MM-dd-yyyy date, shifts it back by PlugInConfig's threshold in days and compares the
 * result with the current time. isExpired instead relies only on the status text.
 */
package com.obrito.plugin.model;

import com.google.gson.JsonObject;
import com.welsavel.sdk.utility.JsonTool;
import com.obrito.plugin.PlugInConfig;
import com.obrito.plugin.ViewUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RedeemableCertificate implements Serializable {

    /**
     * The defaults of 10 and expiring true hold only for the no-argument constructor.
     */
    private int rewardAmount = 10;
    private String expirationDate;
    private String issueDate;
    private boolean expiring = true;
    private String code = null;
    private String value = null;
    private String status = null;
    /**
     * Transient, and used only by computeExpiring during construction, so Java serialization does
     * not need it.
     */
    private transient final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
    private String usedDate;

    public RedeemableCertificate(int rewardAmount, String expirationDate) {
        this.rewardAmount = rewardAmount;
        this.expirationDate = expirationDate;
        this.expiring = computeExpiring(expirationDate);
    }

    public RedeemableCertificate(JsonObject rewObject){
        this.expirationDate = JsonTool.getStringOrEmpty(rewObject, "expiration_date");
        // A missing amount key passes "0" to ViewUtils.parseInteger.
        this.rewardAmount   = ViewUtils.parseInteger(JsonTool.getString(rewObject, "certificate_dollar_amount", "0"));
        this.value = JsonTool.getStringOrEmpty(rewObject, "certificate_value");
        this.code = JsonTool.getStringOrEmpty(rewObject, "certificate_code");
        this.status = JsonTool.getStringOrEmpty(rewObject,"status");
        this.expiring       = computeExpiring(expirationDate);
        this.issueDate  = JsonTool.getStringOrEmpty(rewObject, "issue_date");
        this.usedDate = JsonTool.getStringOrEmpty(rewObject, "used_date");
    }

    public RedeemableCertificate() {
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public boolean isExpiring() {
        return expiring;
    }

    public boolean isExpired() {
        // Independent of the expiring flag: only a status of expired, in any letter case, counts.
        return "expired".equalsIgnoreCase(this.status);
    }
    public String getCode() {
        return code;
    }

    public String getValue(){
        return value;
    }

    public String getStatus() { return status; }

    public String getIssueDate(){
        return issueDate;
    }

    /**
     * True when the expiration date lies within the configured threshold of days from now.
     */
    private boolean computeExpiring(String expirationDate) {
        boolean isExpiring = false;
        try {
            Calendar currentDateCopy =Calendar.getInstance();

            currentDateCopy.setTime(dateFormat.parse(expirationDate));

            Integer thresholdDays = PlugInConfig.getInstance().getRewardsExpirationThreshold();
            if (thresholdDays == null) {
                // no threshold configured: never flagged as expiring
                return false;
            }
            // With a threshold of 7, an expiration 5 days ahead shifts to 2 days ago, so it is
            // expiring; 10 days ahead shifts to 3 days ahead, so it is not. A date already past is
            // expiring for any threshold of zero or more.
            currentDateCopy.add(Calendar.DAY_OF_MONTH, thresholdDays * -1);
            isExpiring =  currentDateCopy.getTime().compareTo(new Date()) <= 0;
        } catch (ParseException e) {
            // squelch
        }
        // Still false when the date cannot be parsed, an empty string included.
        return isExpiring;
    }
}
