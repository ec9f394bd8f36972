package it.dralefen.sdk.internal;

import org.json.JSONObject;

/**
 * Turns a JSON response, as text or as an object, into a model object.
 */
public abstract class BaseResponseDeserializer<T> {

    public abstract T deserialize(String jsonAsString);

    public abstract T deserialize(JSONObject jsonObject);
}
