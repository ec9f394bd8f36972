/*
 * Describes one kind of analytics event. A subclass supplies the category, and the constructor
 * fixes the action and, optionally, the custom dimension keys valid for that event. The constants
 * below are the key names available for those dimensions.
 */
package it.dralefen.sdk.internal.analytics;

import java.util.Arrays;
import java.util.List;

public abstract class BaseEventDescriptor {

    /*
        keys of the custom dimension fields
     */

    public static final String KEY_CONTROL_ID                       = "control_id";
    public static final String KEY_DISMISS_TYPE                     = "dismiss_type";
    public static final String KEY_DRAWER_STATE                     = "drawer_state";
    public static final String KEY_ITEM_ID                          = "item_id";
    public static final String KEY_ITEM_POSITION                    = "item_position";
    public static final String KEY_ITEM_QUANTITY                    = "item_quantity";
    public static final String KEY_ITEM_REVENUE                     = "item_revenue";
    public static final String KEY_ITEM_URL                         = "item_url";
    public static final String KEY_LAYER_ID                         = "layer_id";
    public static final String KEY_LEGACY_SEARCH_TYPE               = "legacy_search_type";
    public static final String KEY_LENS_ID                          = "lens_id";
    public static final String KEY_RATING                           = "rating";
    public static final String KEY_REQUEST_ID                       = "request_id";
    public static final String KEY_TRANSACTION_CURRENCY             = "transaction_currency";
    public static final String KEY_TRANSACTION_ID                   = "transaction_id";
    public static final String KEY_TRANSACTION_REVENUE              = "transaction_revenue";
    public static final String KEY_TRANSACTION_SHIPPING             = "transaction_shipping";
    public static final String KEY_TRANSACTION_TAX                  = "transaction_tax";
    public static final String KEY_USED_AUTOMATION                  = "used_automation";

    /**
     * This form leaves validCustomDimensionKeys null, so getValidCustomDimensionKeys returns null
     * rather than an empty list for such descriptors.
     */
    protected BaseEventDescriptor(String action) {
        this.action = action;
    }

    /**
     * Arrays.asList wraps the varargs array in a fixed-size list. Passing no keys gives an empty
     * list, and the list rejects add and remove.
     */
    protected BaseEventDescriptor(String action, String... dimensionKeys) {
        this.action = action;
        validCustomDimensionKeys = Arrays.asList(dimensionKeys);
    }

    public abstract String getCategory();

    public String getAction() {
        return action;
    }

    /**
     * Returns the stored list itself, so callers get null for descriptors built without keys.
     */
    public List<String> getValidCustomDimensionKeys() {
        return validCustomDimensionKeys;
    }

    private List<String> validCustomDimensionKeys;
    private String action;
}
