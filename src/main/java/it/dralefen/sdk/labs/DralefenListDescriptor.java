package it.dralefen.sdk.labs;

import it.dralefen.sdk.DralefenItemDescriptor;

import java.util.List;

/**
 * A list of items that batch capture hands to the host, under a name.
 */
public final class DralefenListDescriptor {
    private final String name;
    private final List<DralefenItemDescriptor> items;

    public DralefenListDescriptor(String name, List<DralefenItemDescriptor> items) {
        this.name = name;
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public List<DralefenItemDescriptor> getItems() {
        return items;
    }
}
