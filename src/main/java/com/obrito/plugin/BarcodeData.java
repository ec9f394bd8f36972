package com.obrito.plugin;

import com.google.gson.JsonObject;
import com.welsavel.sdk.utility.JsonTool;

/**
 * The first-purchase discount of an approval (its "first_purchase_discount" object), shown with
 * its barcode on the temporary pass.
 */
public class BarcodeData
{
    private final String header;
    private final String detail;
    private final String mcNumber;
    private final String rewardCode;
    private final String serialNumber;
    private final String expirationDate;

    public BarcodeData(JsonObject discount)
    {
        // Missing keys become empty strings, never null.
        header = JsonTool.getStringOrEmpty(discount, "header");
        detail = JsonTool.getStringOrEmpty(discount, "detail");
        mcNumber = JsonTool.getStringOrEmpty(discount, "mc_number");
        rewardCode = JsonTool.getStringOrEmpty(discount, "reward_code");
        serialNumber = JsonTool.getStringOrEmpty(discount, "serial_number");
        expirationDate = JsonTool.getStringOrEmpty(discount, "expiration_date");
    }

    public String getHeader()
    {
        return header;
    }

    public String getDetail()
    {
        return detail;
    }

    /** The number the barcode encodes. */
    public String getMcNumber()
    {
        return mcNumber;
    }

    public String getRewardCode()
    {
        return rewardCode;
    }

    public String getSerialNumber()
    {
        return serialNumber;
    }

    public String getExpirationDate()
    {
        return expirationDate;
    }
}
