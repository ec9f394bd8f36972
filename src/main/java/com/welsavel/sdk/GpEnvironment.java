/*
 * Describes one SDK client environment by client ID, key, name and host, built from fields, a
 * Parcel or a JSON object and written back to the latter two. Its string form is cached after the
 * first call and combines the ID, key, name and the host part of hostName. That string drives
 * ordering in compareTo and the preference file name in GpConfigService. getSdk resolves and
 * weakly caches the matching WelsavelSdk, and getFeature goes through it.
 */
package com.welsavel.sdk;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.welsavel.sdk.utility.JsonTool;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Locale;

public class GpEnvironment implements Parcelable, Serializable, Comparable<GpEnvironment> {
    private final int clientId;
    private final String clientKey;
    private final String clientName;
    private final String hostName;

    /**
     * Transient fields are left out of Java serialization, so after deserialization they start as
     * null and are rebuilt on use.
     */
    private transient WeakReference<WelsavelSdk> sdkRef = null;
    private transient String cachedString = null;

    //***************************** Constructors **************************************//
    public GpEnvironment(int clientId, String clientKey, String clientName, String hostName) {
        this.clientId = clientId;
        this.clientKey = clientKey;
        this.clientName = clientName;
        this.hostName = hostName;
    }

    public GpEnvironment(Parcel in) {
        // Reads in the same order writeToParcel writes: the int first, then key, name and host.
        this.clientId = in.readInt();
        this.clientKey = in.readString();
        this.clientName = in.readString();
        this.hostName = in.readString();

    }

    public GpEnvironment(JsonObject config) {
        // Reads the same keys that toJsonObject writes, so the two round-trip.
        this.clientId = JsonTool.getIntOrZero(config, "clientId");
        this.clientKey = JsonTool.getStringOrEmpty(config, "clientKey");
        this.clientName = JsonTool.getStringOrEmpty(config, "clientName");
        this.hostName = JsonTool.getStringOrEmpty(config, "hostName");
    }

    //************************** Public Methods *****************************//
    public JsonObject toJsonObject() {
        JsonObject envJson = new JsonObject();
        envJson.addProperty("clientId", this.clientId);
        envJson.addProperty("clientKey", this.clientKey);
        envJson.addProperty("clientName", this.clientName);
        envJson.addProperty("hostName", this.hostName);

        return envJson;
    }

    public int getClientId() {
        return this.clientId;
    }

    public String getClientName() {
        return this.clientName;
    }

    public String getClientKey() {
        return this.clientKey;
    }

    public String getHostName() {
        return this.hostName;
    }

    @Override
    public String toString() {
        if (cachedString == null) {
            // Example: clientId 7, key k, name n and a hostName whose parsed URI host is h give
            // "7.k.n:h".
            String urlHostName = extractHost(hostName);
            cachedString = String.format(Locale.US, "%d.%s.%s:%s", this.clientId, this.clientKey,
                    this.clientName, urlHostName);
        }

        return cachedString;
    }

    String extractHost(String host) {
        String urlHostName;

        try {
            Uri uri = Uri.parse(host);
            urlHostName = uri.getHost();

        } catch(Exception ex) {
            // Any parse exception leaves an empty host in the string form.
            urlHostName = "";
        }

        return urlHostName;
    }

    //*************** Comparable Env by string form **********//
    @Override
    public int compareTo(@NonNull GpEnvironment gpEnvironment) {
        // Two environments with the same string form compare as equal even if other parts of their
        // hostName differ.
        return this.toString().compareTo(gpEnvironment.toString());
    }


    /*** Parcelable Methods***********/
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeInt(clientId);
        out.writeString(clientKey);
        out.writeString(clientName);
        out.writeString(hostName);
    }

    public static final Parcelable.Creator<GpEnvironment> CREATOR
            = new Parcelable.Creator<GpEnvironment>() {
        public GpEnvironment createFromParcel(Parcel in) {
            return new GpEnvironment(in);
        }

        public GpEnvironment[] newArray(int size) {
            return new GpEnvironment[size];
        }
    };

    /**
     * synchronized so that concurrent first calls resolve the SDK only once; the result is held
     * weakly.
     */
    public synchronized WelsavelSdk getSdk() {
        if (sdkRef == null) {
            WelsavelSdk sdk = WelsavelSdk.getInstance(this);
            sdkRef = new WeakReference<>(sdk);
            return sdk;
        }

        return sdkRef.get();
    }

    @SuppressWarnings("unused")
    public <T extends SdkFeature> T getFeature(Class<T> sdkFeatureClass) {
        WelsavelSdk sdk = getSdk();
        // Returns null when no SDK is available.
        return sdk != null ? sdk.getCurrentSdkFeature(sdkFeatureClass) : null;
    }
}
