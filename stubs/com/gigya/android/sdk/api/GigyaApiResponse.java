// Stand-in for the Gigya SDK's GigyaApiResponse (not served by any registry): a server answer, read
// from its JSON text.
package com.gigya.android.sdk.api;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class GigyaApiResponse {

    private final String json;
    private final JSONObject object;

    public GigyaApiResponse(String json) {
        this.json = json;
        JSONObject parsed;
        try {
            parsed = new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a JSON object: " + json, e);
        }
        this.object = parsed;
    }

    public int getStatusCode() {
        return object.optInt("statusCode", 200);
    }

    public int getErrorCode() {
        return object.optInt("errorCode", 0);
    }

    public String getErrorDetails() {
        return object.isNull("errorDetails") ? null : object.optString("errorDetails");
    }

    public boolean contains(String key) {
        return object.has(key);
    }

    @SuppressWarnings("unchecked")
    public <V> V getField(String key, Class<V> clazz) {
        if (object.isNull(key)) return null;
        Object value = object.opt(key);
        if (clazz.isInstance(value)) return (V) value;
        if (clazz == String.class) return (V) value.toString();
        return new Gson().fromJson(value.toString(), clazz);
    }

    public String asJson() {
        return json;
    }
}
