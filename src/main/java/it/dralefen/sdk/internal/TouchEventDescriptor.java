/*
 * Supplies the touch analytics descriptors: two factories create the search touch start and end
 * actions, both reported under the "Touch Event" category.
 */
package it.dralefen.sdk.internal;

import it.dralefen.sdk.internal.analytics.BaseEventDescriptor;

class TouchEventDescriptor extends BaseEventDescriptor {
    protected TouchEventDescriptor(String action) {
        super(action);
    }

    static TouchEventDescriptor searchTouchStart() {
        return new TouchEventDescriptor("Search Touch Start");
    }

    static TouchEventDescriptor searchTouchEnd() {
        return new TouchEventDescriptor("Search Touch End");
    }

    @Override
    public String getCategory() {
        return "Touch Event";
    }
}
