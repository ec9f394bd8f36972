package com.obrito.plugin;

import com.google.gson.JsonObject;
import com.welsavel.sdk.utility.JsonTool;

/**
 * The decision of a card application, as the host gets it through {@link Callback}.
 */
public class SypiApprovalData
{
    /**
     * What an application came to, or how its panel was closed.
     */
    public enum ApplyDecision
    {
        APPROVAL_SUCCESS,
        APPROVAL_CONDITIONAL,
        APPROVAL_PENDING,
        QUICK_SCREEN_SUCCESS,
        QUICK_SCREEN_DECLINE,
        QUICK_SCREEN_NOT_ME
    }

    /**
     * The host's listener for application results; calls arrive on the UI thread.
     */
    public interface Callback
    {
        /**
         * @param data the approval's values; null for a pending application
         */
        void onDecision(ApplyDecision decision, SypiApprovalData data);

        void onCloseEvent(ApplyDecision decision);
    }

    private final String creditLine;
    private final String permanentCreditLine;
    private final String referenceNumber;
    private final String productType;
    private final String productName;

    /**
     * Missing keys stay null.
     */
    public SypiApprovalData(JsonObject approvalJson)
    {
        creditLine = JsonTool.getStringOrNull(approvalJson, "credit_line");
        permanentCreditLine = JsonTool.getStringOrNull(approvalJson, "permanent_credit_line");
        referenceNumber = JsonTool.getStringOrNull(approvalJson, "reference_number");
        productType = JsonTool.getStringOrNull(approvalJson, "product_type");
        productName = JsonTool.getStringOrNull(approvalJson, "product_name");
    }

    public String getCreditLine()
    {
        return creditLine;
    }

    public String getPermanentCreditLine()
    {
        return permanentCreditLine;
    }

    public String getReferenceNumber()
    {
        return referenceNumber;
    }

    public String getProductType()
    {
        return productType;
    }

    public String getProductName()
    {
        return productName;
    }
}
