/*
 * Immutable record of one push notification built from a JSON payload and a message string. It can
 * be passed between components as a Parcelable or serialized. The constructor reads each attribute
 * with empty-string or numeric defaults and derives a gpspn URI that carries the message, id,
 * ctid, st and sv values. The getters expose these values, and two of them parse or format:
 * getCacheUntilTime turns the cache_until text into epoch milliseconds, and getTicker joins title
 * and message.
 */
package com.welsavel.sdk.pushnotification;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.welsavel.sdk.utility.JsonTool;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * This class holds all the attributes of a push notification. <br />
 * Override getTicker to change the content of the ticker in the tray.
 */
public class GpPushNotification implements Parcelable, Serializable {

    /**
     * Rebuilds instances through the Parcel constructor, so field order there must match
     * writeToParcel.
     */
    public static final Parcelable.Creator<GpPushNotification> CREATOR = new Parcelable.Creator<GpPushNotification>() {
        @Override
        public GpPushNotification createFromParcel(Parcel source) {
            return new GpPushNotification(source);
        }

        @Override
        public GpPushNotification[] newArray(int size) {
            return new GpPushNotification[size];
        }
    };

    /**
     * Transient, so it is null after Java deserialization; getCacheUntilTime builds a fresh
     * formatter in that case.
     */
    private final transient SimpleDateFormat dateFormat = JsonTool.buildIso860Formatter();

    private final String message;
    private final String id;
    private final String ctid;
    private final String st;
    private final String sv;
    private final String title;
    private final String type;
    private final String contentKey;
    private final String contentBody;
    private final String cacheUntil;
    private final String mediaUrl;
    private final int clienttype_id;
    private final String uri;
    private final int contentAvailable;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other corrupts every later field.
     */
    protected GpPushNotification(Parcel in) {
        message = in.readString();
        id = in.readString();
        ctid = in.readString();
        st = in.readString();
        sv = in.readString();
        title = in.readString();
        type = in.readString();
        contentKey = in.readString();
        contentBody = in.readString();
        cacheUntil = in.readString();
        mediaUrl = in.readString();
        clienttype_id = in.readInt();
        contentAvailable = in.readInt();
        this.uri = in.readString();
    }

    /**
     * A null source throws IllegalArgumentException. A null or empty message is kept as is;
     * otherwise each literal backslash-n pair becomes a real line break.
     */
    public GpPushNotification(JsonObject source, String message) {
        if (source == null) {
            throw new IllegalArgumentException("JsonObject src can not be null");
        }

        if (!TextUtils.isEmpty(message)) {
            this.message = message.replace("\\n", "\n");
        } else {
            this.message = message;
        }

        this.id = JsonTool.getStringOrEmpty(source, "id");
        this.ctid = JsonTool.getStringOrEmpty(source, "ctid");

        this.st = JsonTool.getStringOrEmpty(source, "st");
        this.sv = JsonTool.getStringOrEmpty(source, "sv");

        this.title = JsonTool.getStringOrEmpty(source, "title");
        this.type = JsonTool.getStringOrEmpty(source, "type");
        // A missing clienttype_id becomes 0.
        this.clienttype_id = JsonTool.getIntOrZero(source, "clienttype_id");
        this.mediaUrl = JsonTool.getStringOrEmpty(source, "media-url");

        this.contentKey = JsonTool.getStringOrEmpty(source, "content-key");
        this.contentBody = JsonTool.getStringOrEmpty(source, "content-body");
        this.cacheUntil = JsonTool.getStringOrEmpty(source, "cache_until");
        // A missing content-available becomes Integer.MIN_VALUE, which isSilentPushNotification
        // treats as a normal push.
        this.contentAvailable = JsonTool.getInt(source, "content-available", Integer.MIN_VALUE);

        // the URI is built from the message as received, before line breaks are unescaped
        this.uri = "gpspn://" +
                Uri.encode(String.format(Locale.US, "msg%s.id%s.ctid%s.st%s.sv%s", message, this.id, this.ctid, this.st, this.sv));
    }

    /**
     * Only the exact value 1 is silent; 0, any other number and the missing-value default all
     * count as regular notifications.
     */
    public boolean isSilentPushNotification() {
        //0 is normal, 1 is silent
        return contentAvailable == 1;
    }

    public String getMessage() {
        return message;
    }

    public String getId() {
        return id;
    }

    public String getCtid() {
        return ctid;
    }

    public String getScriptType() {
        return st;
    }

    public String getScriptValue() {
        return sv;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getClientTypeId() {
        return clienttype_id;
    }

    /**
     * Always formats with Locale.US; use the overload to choose another locale.
     */
    public String getTicker() {
        return getTicker(Locale.US);
    }

    /**
     * @param locale the Locale to format the ticker as.
     */
    public String getTicker(@NonNull Locale locale) {
        // For example, title "Sale" and message "Today only" give "Sale - Today only"; a null
        // field prints as "null".
        return String.format(locale, "%s - %s", this.title, this.message);
    }

    public String getUriString() {
        return uri;
    }

    public String getContentKey() {
        return contentKey;
    }

    public String getContentBody() {
        return contentBody;
    }

    public String getCacheUntil() {
        return cacheUntil;
    }

    /**
     * Parses cache_until with the ISO-8601 formatter from JsonTool and returns epoch milliseconds.
     * Empty text or any parse failure returns null, and the job service then skips caching.
     */
    public Long getCacheUntilTime() {
        try {
            if (!TextUtils.isEmpty(cacheUntil)) {
                return (dateFormat != null ? dateFormat : JsonTool.buildIso860Formatter()).parse(cacheUntil).getTime();
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    public int getContentAvailable() {
        return contentAvailable;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must stay in step with the Parcel constructor: strings first, then the two ints,
     * then the URI last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeString(id);
        dest.writeString(ctid);
        dest.writeString(st);
        dest.writeString(sv);
        dest.writeString(title);
        dest.writeString(type);
        dest.writeString(contentKey);
        dest.writeString(contentBody);
        dest.writeString(cacheUntil);
        dest.writeString(mediaUrl);
        dest.writeInt(clienttype_id);
        dest.writeInt(contentAvailable);
        dest.writeString(uri);
    }
}
