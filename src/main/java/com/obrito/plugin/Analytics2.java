package com.obrito.plugin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * This class allows for event tracking
 * <p>Tracking data is not sent while {@link ScriptManager#isConfigured()} returns true</p>
 */
public final class Analytics2 {

    /**
     * Track an event or view with section names
     * <p> E.g. "Home" -> "My Account" -> "Some Clicked Thing"
     * </p>
     *  @param sectionNames the names of the sections with the deepest section last in the array.
     */
    public static void track(String... sectionNames) {
        // The section is timestamped here, so the recorded time is when track is called.
        Section section = new Section(sectionNames);
        sendSection(section);
    }

    /**
     * Track any type of event
     */
    public static void sendSection(Section section) {
        if (ScriptManager.isConfigured()) {
            return;
        }
        final SypiRequest request = new SypiRequest("tracking_events");
        // Tracking requests never carry the profile JSON as "fs_auth".
        request.setAttachAuth(false);
        final JsonArray sections = new JsonArray();
        final JsonObject sectionObject = section.toJsonObject();
        // Each call sends a one-element "events" array, so every section is its own request.
        sections.add(sectionObject);
        Logger2.logDebug("Tracking", sections.toString());
        request.addElement("events", sections);

        request.execute();
    }

    /**
     * This class represents what form views will be tracked as and what data is associated with it.
     */
    public static class Section {
        /**
         * Set once when the section is created. Adding names or properties later does not move it,
         * and neither does sending.
         */
        private Date timestamp = new Date();
        /**
         * A TreeMap, so properties come out in key order, and a repeated key keeps only its last
         * value.
         */
        private final TreeMap<String, String> properties = new TreeMap<>();
        private final ArrayList<String> sectionNames = new ArrayList<>();

        public Section() {

        }

        public Section(String... sectionNames) {
            addSectionNames(sectionNames);
        }

        /**
         * Add in properties. This will override any existing properties. The date and time does not change.
         */
        public Section addProperty(String key, String value) {
            properties.put(key, value);
            return this;
        }

        /**
         * Add in section names.
         */
        public Section addSectionNames(String... sectionNames) {
            // A null varargs array is ignored, but null entries inside a non-null array are added
            // as they are.
            if (sectionNames == null) {
                return this;
            }
            for (String sectionName : sectionNames) {
                this.sectionNames.add(sectionName);
            }
            return this;
        }

        public JsonObject toJsonObject() {
            final JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("type", "section");
            final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // UTC with Locale.US gives 24-hour digits with no zone suffix, whatever the device's
            // locale or zone.
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            jsonObject.addProperty("datetime", formatter.format(timestamp));
            JsonArray sectionArray = new JsonArray();
            for (String sectionName : sectionNames) {
                sectionArray.add(sectionName);
            }
            jsonObject.add("sectionNames", sectionArray);
            if (!properties.isEmpty()) {
                for (Map.Entry<String, String> property : properties.entrySet()) {
                    // Properties are written at the top level. A key named "type", "datetime" or
                    // "sectionNames" replaces that field.
                    jsonObject.addProperty(property.getKey(), property.getValue());
                }
            }
            return jsonObject;
        }

        public void send() {
            sendSection(this);
        }
    }
}
