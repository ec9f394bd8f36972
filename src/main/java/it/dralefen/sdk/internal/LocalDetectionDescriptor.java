/*
 * Describes analytics events for successful local barcode scans and image matches under the
 * category "Local Detection". Both events carry the request_id and used_automation keys.
 */
package it.dralefen.sdk.internal;

import it.dralefen.sdk.internal.analytics.BaseEventDescriptor;

class LocalDetectionDescriptor extends BaseEventDescriptor {

    static LocalDetectionDescriptor barcodeScanSuccess() {
        return new LocalDetectionDescriptor("Barcode Scan - success", "request_id", "used_automation");
    }

    public static LocalDetectionDescriptor imageMatchSuccess() {
        return new LocalDetectionDescriptor("Image Match - success", "request_id", "used_automation");
    }

    private LocalDetectionDescriptor(String currentAction, String... keys) {
        super(currentAction, keys);
    }

    @Override
    public String getCategory() {
        return "Local Detection";
    }

}
