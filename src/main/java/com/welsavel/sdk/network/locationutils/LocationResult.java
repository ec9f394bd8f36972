package com.welsavel.sdk.network.locationutils;

import java.util.List;

/**
 * The geocoding answer to a {@link LocationRequest}: the location of each match, best first.
 */
public class LocationResult {
    private List<Result> results;

    /**
     * @return the latitude of the best match, or null without a match
     */
    public Double getLatitude() {
        return hasLocation() ? results.get(0).geometry.location.lat : null;
    }

    /**
     * @return the longitude of the best match, or null without a match
     */
    public Double getLongitude() {
        return hasLocation() ? results.get(0).geometry.location.lng : null;
    }

    private boolean hasLocation() {
        return results != null && !results.isEmpty() && results.get(0).geometry != null
                && results.get(0).geometry.location != null;
    }

    static class Result {
        Geometry geometry;
    }

    static class Geometry {
        Location location;
    }

    static class Location {
        double lat;
        double lng;
    }
}
