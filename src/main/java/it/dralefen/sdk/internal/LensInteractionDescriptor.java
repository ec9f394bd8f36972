/*
 * Describes lens interaction analytics events under the category "Lens Interaction". Each factory
 * pairs a fixed action string with the attribute keys that event carries. pickerTap, exitTap and
 * searchHistoryTap use the action-only constructor, and itemResultTap declares three keys.
 */
package it.dralefen.sdk.internal;

import it.dralefen.sdk.internal.analytics.BaseEventDescriptor;

class LensInteractionDescriptor extends BaseEventDescriptor {

    static LensInteractionDescriptor activate() {
        return new LensInteractionDescriptor("Lens - activate", "lens_id");
    }

    private LensInteractionDescriptor(String currentAction, String... keys) {
        super(currentAction, keys);
    }

    /**
     * Used by the factories that name no keys.
     */
    private LensInteractionDescriptor(String currentAction) {
        super(currentAction);
    }

    @Override
    public String getCategory() {
        return "Lens Interaction";
    }

    static LensInteractionDescriptor pickerTap() {
        return new LensInteractionDescriptor("Lens Picker - tap");
    }

    static LensInteractionDescriptor menuItemTap() {
        return new LensInteractionDescriptor("Lens Menu Item - tap", "lens_id");
    }

    static LensInteractionDescriptor exitTap() {
        return new LensInteractionDescriptor("Lens Exit - tap");
    }

    static LensInteractionDescriptor searchHistoryTap() {
        return new LensInteractionDescriptor("Search History - tap");
    }

    static LensInteractionDescriptor imageUploadTap() {
        return new LensInteractionDescriptor("Image Upload - tap", "request_id");
    }

    static LensInteractionDescriptor itemResultTap() {
        return new LensInteractionDescriptor("Item Result - tap", "item_id", "item_position", "item_url");
    }
}
