package it.dralefen.sdk.internal;

import org.json.JSONObject;

/**
 * Turns a model object back into JSON, as text or as an object.
 */
public abstract class BaseResponseSerializer<T> {

    public abstract String serialize(T object);

    public abstract JSONObject convertToJsonObject(T object);
}
