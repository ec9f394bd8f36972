package com.welsavel.sdk.metrics.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welsavel.sdk.utility.GsonParserUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * TrackingEvent represents an event to be submitted to the Welsavel Stats Server.
 * </p>
 */
public class TrackingEvent {

    /*
     ==================================================
     // Declarations
     ==================================================
     */
    private JsonObject outgoingTrackingEvent;

    /**
     * Constructor must be called by builder
     */

    protected TrackingEvent(Builder builder) {
        // Field values are copied into a new JsonObject here. Later changes to the builder do not
        // alter this event.
        outgoingTrackingEvent = builder.toJsonObject();
    }

    /**
     * <p>
     * Used by the internal {@link com.welsavel.sdk.metrics.Metrics} service to fetch the associated JSON Object for
     * this event.
     * </p>
     *
     * @return {@link com.google.gson.JsonObject}
     */
    public JsonObject getOutgoingTrackingEvent() {
        return outgoingTrackingEvent;
    }

    /**
     * <p>
     * Used to build the request building the request object
     * </p>
     */
    public static class Builder extends BuilderBase<Builder, TrackingEvent> implements Parcelable {

        public Builder() {
            super();
        }

        @Override
        protected TrackingEvent newInstance() {
            return new TrackingEvent(this);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The whole state is the bundle, so writing it is enough to recreate the builder.
            writeToParcelImpl(dest, flags);
        }

        /**
         * Reads back the single bundle written by writeToParcelImpl. The read and write order must
         * stay matched.
         */
        protected Builder(Parcel in) {
            super(in);
        }

        public static final Parcelable.Creator<Builder> CREATOR = new Parcelable.Creator<Builder>() {
            @Override
            public Builder createFromParcel(Parcel source) {
                return new Builder(source);
            }

            @Override
            public Builder[] newArray(int size) {
                return new Builder[size];
            }
        };
    }

    /**
     * <p>
     * Base Builder for the {@link com.welsavel.sdk.metrics.model.TrackingEvent} class used to set default values.
     * </p>
     *
     * @param <T> What kind of <Tracking Event>.Builder to create
     * @param <C> What kind of <Tracking Event> to build
     */
    public static abstract class BuilderBase<T extends BuilderBase<?, ?>, C extends TrackingEvent> {

        /*
         ==================================================
         // Declarations
         ==================================================
         */
        private final Bundle bundle;

        /**
         * Constructor must be called by sub-class
         */

        protected BuilderBase(Parcel in) {
            bundle = in.readBundle();
        }

        protected BuilderBase() {
            bundle = new Bundle();
        }

        protected void writeToParcelImpl(Parcel dest, int flags) {
            dest.writeBundle(bundle);
        }

        /**
         * <p>
         * Sets a simple String field for the Tracking Event. Some required fields for {@link TrackingEvent} may be
         * left out.
         * </p>
         *
         * @param field Event field type
         * @param value Value to set
         * @return Builder of sub-class to chain other set methods
         */
        public T addEventField(String field, String value) {
            // Null or empty field names are ignored. A null value is stored as "", so the key
            // still appears in the JSON.
            if(!TextUtils.isEmpty(field)) {
                synchronized (bundle) {
                    bundle.putString(field, value == null ? "" : value);
                }
            }
            // Unchecked cast that assumes T is the concrete subclass itself.
            return (T) this;
        }

        private ArrayList<String> getBreadcrumbList(String breadcrumb) {
            // Creates and stores the list on first use, so later adds change the stored list.
            // Callers hold the bundle lock.
            ArrayList<String> breadcrumbList = bundle.getStringArrayList(breadcrumb);
            if(breadcrumbList == null) {
                breadcrumbList = new ArrayList<>();
                bundle.putStringArrayList(breadcrumb, breadcrumbList);
            }
            return breadcrumbList;
        }

        /**
         * <p>
         * Pass in one or multiple values into a breadcrumb property for the tracking event, example: Main Menu, Item
         * Menu, User Profile, Show Reviews, etc. *
         * </p>
         *
         * @param crumb What breadcrumb you're building
         * @param values Values to put inside the breadcrumb
         * @return Chainable Builder of sub-class
         */
        public T addBreadcrumbEntry(String crumb, String... values) {
            // Copies the varargs into a list. Null or empty values add nothing and create no key.
            if(values != null && values.length > 0) {
                addBreadcrumbEntry(crumb, new ArrayList<String>(Arrays.asList(values)));
            }

            return (T) this;
        }

        /**
         * Creates a breadcrumb and inserts the value
         *
         * @param breadcrumb breadcrumb to add to
         * @param value value
         * @return Chainable Builder of sub-class
         */
        public T addBreadcrumbEntry(String breadcrumb, String value) {
            // A null value is stored, but toStringList drops it when the JSON is built.
            if(!TextUtils.isEmpty(breadcrumb)) {
                synchronized (bundle) {
                    getBreadcrumbList(breadcrumb).add(value);
                }
            }
            return (T) this;
        }

        public T addBreadcrumbEntry(String breadcrumb, ArrayList<String> values) {
            if(!TextUtils.isEmpty(breadcrumb)) {
                synchronized (bundle) {
                    // An empty list creates no key.
                    if(values != null && values.size() > 0) {
                        getBreadcrumbList(breadcrumb).addAll(values);
                    }
                }
            }
            return (T) this;
        }

        /**
         * Only String and list values are written. Any other bundle value is skipped.
         */
        protected JsonObject toJsonObject() {
            JsonObject objectToReturn = new JsonObject();
            Set<String> keys = bundle.keySet();
            for(String key : keys) {
                Object value = bundle.get(key);
                if(value instanceof String) {
                    objectToReturn.addProperty(key, (String) value);
                } else if(value instanceof ArrayList<?>) {
                    JsonElement array = GsonParserUtils.listToJsonElement(toStringList((ArrayList<?>) value));
                    // The key is left out when the list cannot be converted.
                    if(array != null) {
                        objectToReturn.add(key, array);
                    }
                }
            }
            return objectToReturn;
        }

        private List<String> toStringList(ArrayList<?> list) {
            List<String> stringList = new ArrayList<>();
            if(list != null && list.size() > 0) {
                for(Object o : list) {
                    // Non-String entries and nulls are dropped, e.g. ["a", null, "b"] becomes
                    // ["a", "b"].
                    if(o instanceof String) {
                        stringList.add((String) o);
                    }
                }
            }
            return stringList;
        }

        /**
         * Assembles and returns a {@link TrackingEvent} with the currently set data
         *
         * @return Metrics object
         */
        public final TrackingEvent build() {
            // Each call makes a new event from the current state, so the builder can be reused.
            return newInstance();
        }

        protected abstract C newInstance();
    }
}
