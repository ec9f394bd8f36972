/*
 * Describes scanner initialization success and failure events under the category "Scanner". Both
 * carry a lens_id key, and only initFail is public.
 */
package it.dralefen.sdk.internal;

import it.dralefen.sdk.internal.analytics.BaseEventDescriptor;

class ScannerDescriptor extends BaseEventDescriptor {

    static ScannerDescriptor initSuccess() {
        return new ScannerDescriptor("Scanner Initialize - success", "lens_id");
    }

    public static ScannerDescriptor initFail() {
        return new ScannerDescriptor("Scanner Initialize - fail", "lens_id");
    }

    private ScannerDescriptor(String currentAction, String... keys) {
        super(currentAction, keys);
    }

    @Override
    public String getCategory() {
        return "Scanner";
    }

}
