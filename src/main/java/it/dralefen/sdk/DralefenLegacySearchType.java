package it.dralefen.sdk;

/**
 * The kind of search in the older lens terms: barcode (1D), image match (2D) or visual search (3D).
 * toString gives the short name that analytics records.
 */
public enum DralefenLegacySearchType {
    ONE_D("1D"),
    TWO_D("2D"),
    THREE_D("3D");

    private final String name;

    DralefenLegacySearchType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
