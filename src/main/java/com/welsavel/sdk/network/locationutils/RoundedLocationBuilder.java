package com.welsavel.sdk.network.locationutils;

import com.welsavel.sdk.GpEnvironment;

import java.math.BigDecimal;

/**
 * Class that helps create Latitude and Longitude object.
 */
public class RoundedLocationBuilder {
    /**
     * This is the number of digits kept after the decimal point. A negative value truncates to
     * tens or more, so 12.75 at -1 gives 10.0.
     */
    protected int latLonPrecision = 1;
    private final GpEnvironment env;

    public RoundedLocationBuilder(GpEnvironment env) {
        this.env = env;
    }

    /**
     * Rounds down the given latitude to the precision, defaults to the current latitude when null.
     */
    public Double getRoundedLatitude(Double lat) {
        if (lat == null) {
            // A null argument falls back to the stored credential latitude; if that is also null,
            // unboxing throws NullPointerException.
            lat = getCurrentLat();
        }
        BigDecimal latTemp = BigDecimal.valueOf(lat);
        // ROUND_DOWN truncates toward zero: at precision 1, 12.75 gives 12.7 and -12.75 gives
        // -12.7.
        return latTemp.setScale(latLonPrecision, BigDecimal.ROUND_DOWN).doubleValue();
    }

    /**
     * Rounds down the given longitude to the precision, defaults to the current longitude when null.
     */
    public Double getRoundedLongitude(Double lng) {
        if (lng == null) {
            // A null argument falls back to the stored credential longitude; if that is also null,
            // unboxing throws NullPointerException.
            lng = getCurrentLong();
        }
        BigDecimal lngTemp = BigDecimal.valueOf(lng);
        return lngTemp.setScale(latLonPrecision, BigDecimal.ROUND_DOWN).doubleValue();
    }

    /**
     * Sets the internal latitude and longitude precision to be user for the return object.
     */
    public void setLatLonPrecision(int latLonPrecision) {
        this.latLonPrecision = latLonPrecision;
    }

    /**
     * returns the latitude and longitude round value.
     */
    public int getLatLonPrecision() {
        return latLonPrecision;
    }

    /**
     * returns the current set latitude.
     */
    public Double getCurrentLat() {
        return env.getSdk().getConfigManager().getCredentialData().getLatitude();
    }

    /**
     * Returns the current set longitude
     */
    public Double getCurrentLong() {
        return env.getSdk().getConfigManager().getCredentialData().getLongitude();
    }
}
