package com.welsavel.sdk.config;

import android.location.Location;

/**
 * A location, or a change of state, reported by a {@link ConfigLocationProvider}.
 */
public class LocationProviderEvent {
    public enum Type {
        PROVIDER_CONNECTING,
        PROVIDER_CONNECTED,
        PROVIDER_DISCONNECTED,
        PROVIDER_CONNECTION_SUSPENDED,
        PROVIDER_CONNECTION_FAILED,
        PROVIDER_UNAVAILABLE,
        LOCATION_PERMISSION_DENIED,
        LOCATION_REQUEST_TIMEOUT,
        FORCE_REQUESTING_LOCATION,
        LAST_KNOWN_LOCATION,
        LOCATION_CHANGED
    }

    private final Type eventType;
    private final Location location;
    private final int errorCode;
    private final String errorMessage;
    private final boolean hasResolution;

    LocationProviderEvent(Builder builder) {
        this.eventType = builder.eventType;
        this.location = builder.location;
        this.errorCode = builder.errorCode;
        this.errorMessage = builder.errorMessage;
        this.hasResolution = builder.hasResolution;
    }

    public Type getEventType() {
        return eventType;
    }

    /**
     * @return the location of LOCATION_CHANGED and LAST_KNOWN_LOCATION events, else null
     */
    public Location getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return eventType + (errorCode != 0 ? " (" + errorCode + ": " + errorMessage + ", resolution: " + hasResolution + ")" : "");
    }

    public static class Builder {
        private final Type eventType;
        private Location location;
        private int errorCode;
        private String errorMessage;
        private boolean hasResolution;

        public Builder(Type eventType) {
            this.eventType = eventType;
        }

        public Builder errorCode(int errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder errorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        public Builder hasResolution(boolean hasResolution) {
            this.hasResolution = hasResolution;
            return this;
        }

        public Builder location(Location location) {
            this.location = location;
            return this;
        }

        public LocationProviderEvent create() {
            return new LocationProviderEvent(this);
        }
    }
}
