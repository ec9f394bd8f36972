/*
 * Saves a string-keyed config map as a JSON file in the SDK feature's files directory and reads it
 * back, acting as the feature's ConfigDataSerializer. The constructor fixes the file location
 * once, from the feature's config manager. writeConfigData and readConfigData delegate to
 * writeConfigMap and readConfigMap. On disk the file is a single object whose "config" member
 * holds the map, and writing first adds an "expires" entry to the caller's map. Errors inside the
 * read and write bodies are logged rather than thrown: a failed read returns null, and a failed
 * write reports nothing to the caller.
 */
package com.obrito.plugin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.SdkFeature;
import com.welsavel.sdk.config.ConfigDataSerializer;
import com.welsavel.sdk.persistence.SdkFileAdapter;
import com.welsavel.sdk.persistence.SdkFileAdapterImpl;
import com.welsavel.sdk.utility.SdkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.util.Map;

public class ConfigMapFileSerializer implements ConfigDataSerializer {

    final SdkFeature<?> feature;
    SdkFileAdapter fileAdapter;
    Gson gson;
    final String configFileName;

    /**
     * One shared token, so that Gson reads and writes the "config" member as Map<String,Object>;
     * under Gson's default handling of Object values, numbers read back as doubles.
     */
    static final TypeToken<Map<String,Object>> mapTypeToken =
            new TypeToken<Map<String, Object>>(){};

    public ConfigMapFileSerializer(SdkFeature<?> feature) {
        this.feature = feature;
        this.fileAdapter = new SdkFileAdapterImpl(feature);
        this.gson = new GsonBuilder().create();
        // The name is resolved once, so later changes in the config manager don't move where this
        // instance reads and writes.
        this.configFileName = feature.getSdk().getConfigManager().getConfigMapFileName();
    }

    @Override
    public Object readConfigData() {
        return readConfigMap();
    }

    @Override
    public void writeConfigData(long timestamp, Object data) {
        // The cast happens outside writeConfigMap's try block, so data that is not a Map throws
        // ClassCastException to the caller instead of being logged.
        writeConfigMap(timestamp, (Map<String, Object>)data);
    }

    public Map<String,Object> readConfigMap() {

        WelsavelSdk.getLogger().d("WelsaVel", "Reading app config map file from local storage...");

        // Stays null when the file is missing, when it has no "config" member, or when parsing
        // fails before that member is read.
        Map<String,Object> map = null;
        FileInputStream fis = null;
        JsonReader reader = null;

        try {
            File configFile = new File(fileAdapter.getFilesDir(), configFileName);
            WelsavelSdk.getLogger().d("WelsaVel",
                    "Attempting to read config file from '" + configFile.getAbsolutePath() + "'");

            if (configFile.exists()) {
                fis = new FileInputStream(configFile);

                reader = new JsonReader(new InputStreamReader(fis, "UTF-8"));

                // Any top-level shape other than an object throws here and is only logged. If
                // parsing fails after "config" was read, the map parsed so far is still returned.
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    // If "config" appears more than once, the last occurrence wins, because each
                    // one reassigns map.
                    if (name.equals("config")) {
                        map = gson.fromJson(reader, mapTypeToken.getType());
                    } else {
                        reader.skipValue();
                        WelsavelSdk.getLogger().d("WelsaVel", "Skipping unknown config data name: '" + name + "'");
                    }
                }
                reader.endObject();
            } else {
                WelsavelSdk.getLogger().d("WelsaVel", "No app config map file found.");
            }

        } catch (Exception e) {
            WelsavelSdk.getLogger().e("WelsaVel", "Failed to load app config map file", e);
        } finally {
            // Closing the JsonReader also closes the wrapped reader and file stream, so fis is not
            // closed separately. reader is still null when the file was missing.
            SdkUtils.closeQuietlyOrLogException(reader, "Error while closing app config map file.");
        }

        // Empty and null maps are not logged, but both are returned unchanged to the caller.
        if(map != null && map.size() > 0) {
            WelsavelSdk.getLogger().d("WelsaVel", "Got back config map: " + map.toString());
        }

        return map;
    }

    public void writeConfigMap(long timestamp, Map<String, Object> map) {

        WelsavelSdk.getLogger().d("WelsaVel", "Writing app config map file to local storage...");

        // For a null map nothing is written, and any existing file is left as it was.
        if(map != null) {
            FileOutputStream fos = null;
            JsonWriter writer = null;

            try {
                // This mutates the caller's map, so "expires" becomes part of the saved config and
                // stays in the map afterwards. A timestamp of 42 is stored as the string "42". An
                // unmodifiable map throws here, which is logged, and the file is not opened.
                map.put("expires", Long.toString(timestamp));

                File configFile = new File(fileAdapter.getFilesDir(), configFileName);
                WelsavelSdk.getLogger().d("WelsaVel",
                        "Attempting to write config file to '" + configFile.getAbsolutePath() + "'");

                // Opening the stream truncates any existing file, so a failure during
                // serialization can leave a partial file behind.
                fos = new FileOutputStream(configFile);
                writer = new JsonWriter(new OutputStreamWriter(fos, "UTF-8"));
                writer.setIndent("  ");

                // Writes {"config": {...}}, the same layout readConfigMap searches for.
                writer.beginObject();
                writer.name("config");
                Type configMapType = mapTypeToken.getType();
                gson.toJson(map, configMapType, writer);
                writer.endObject();
                WelsavelSdk.getLogger().d("WelsaVel",
                        "Successfully saved config map file to '" + configFile.getAbsolutePath() + "'");

            } catch (Exception e) {
                WelsavelSdk.getLogger().e("WelsaVel", "Failed to save app config map file", e);
            } finally {
                // Closing the writer flushes the buffered JSON into the file. Until then the
                // content on disk may be incomplete.
                SdkUtils.closeQuietlyOrLogException(writer, "Failed to close app config file writer.");
            }
        }
    }
}
