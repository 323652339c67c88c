// Stands for the bundled org.json JSONObject (m.a.c_2). The code passes the same values under the
// readable names app.json.JsonObject, lib.json.JsonObject, json.model.JsonObject,
// support.json.JsonObject, data.json.JsonObject and http.form.PostParams, so this one class serves
// both dialects: the one-letter org.json methods and the readable ones. It is android-all's
// org.json.JSONObject (org.json callers and org.json.JSONException keep working); nested objects and
// arrays come back as c_2 / a.
package m.a;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class c_2 extends JSONObject {

    /** The name->value map itself (insertion order); also read under the readable name map. */
    public final Map<String, Object> b;
    public final Map<String, Object> map;

    public c_2() {
        super();
        this.b = this.map = pairs(this);
    }

    public c_2(String json) throws JSONException {
        this(new d_2(json));
    }

    public c_2(d_2 tokener) throws JSONException {
        super(tokener);
        this.b = this.map = pairs(this);
    }

    /** Copies a plain org.json object, converting its children. */
    private c_2(JSONObject plain, boolean copy) {
        this();
        Iterator<String> keys = plain.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            this.b.put(k, wrap(plain.opt(k)));
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> pairs(JSONObject o) {
        try {
            Field f = JSONObject.class.getDeclaredField("nameValuePairs");
            f.setAccessible(true);
            return (Map<String, Object>) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Turns plain org.json objects/arrays (and those nested in them) into c_2 / a; other values pass. */
    public static Object wrap(Object v) {
        if (v instanceof JSONObject && !(v instanceof c_2)) {
            return new c_2((JSONObject) v, true);
        }
        if (v instanceof JSONArray && !(v instanceof a)) {
            return new a((JSONArray) v, true);
        }
        return v;
    }

    private Object child(String k) {
        Object v = this.b.get(k);
        Object w = wrap(v);
        if (w != v) {
            this.b.put(k, w);
        }
        return w;
    }

    // ---- org.json names, typed to the one JSON type ----

    @Override
    public c_2 getJSONObject(String k) throws JSONException {
        Object v = child(k);
        if (v instanceof c_2) return (c_2) v;
        if (v == null) throw new JSONException("No value for " + k);
        throw new JSONException("Value " + v + " at " + k + " is not a JSONObject");
    }

    @Override
    public c_2 optJSONObject(String k) {
        Object v = child(k);
        return v instanceof c_2 ? (c_2) v : null;
    }

    @Override
    public a getJSONArray(String k) throws JSONException {
        Object v = child(k);
        if (v instanceof a) return (a) v;
        if (v == null) throw new JSONException("No value for " + k);
        throw new JSONException("Value " + v + " at " + k + " is not a JSONArray");
    }

    @Override
    public a optJSONArray(String k) {
        Object v = child(k);
        return v instanceof a ? (a) v : null;
    }

    @Override
    public a names() {
        return this.b.isEmpty() ? null : new a(new java.util.ArrayList<Object>(this.b.keySet()));
    }

    // ---- one-letter (bundled org.json) names ----

    /** get: throws for a missing key. */
    public Object a(String k) throws JSONException {
        Object v = child(k);
        if (v == null) throw new JSONException("No value for " + k);
        return v;
    }

    /** getString: throws for a missing key. */
    public String h(String k) throws JSONException {
        return String.valueOf(a(k));
    }

    /** opt, except that a nested plain org.json object or array comes back (and is kept) as c_2 / a. */
    public Object n(String k) {
        return child(k);
    }

    /** optString: null for a missing key or a JSON null. */
    public String t(String k) {
        return u(k, null);
    }

    /** optString(key, default): the default for a missing key or a JSON null. */
    public String u(String k, String def) {
        Object v = opt(k);
        // Android's optString returns the text "null" for a stored JSON null, but this stub
        // returns the default there too.
        return (v == null || NULL.equals(v)) ? def : v.toString();
    }

    // ---- readable names (lenient: a missing key gives null or the default, nothing is thrown) ----

    /** The raw value (JSON null included), null for a missing key. */
    @Override
    public Object get(String k) {
        // Android's org.json get throws JSONException for a missing key, but this stub returns
        // null instead; a stored JSON null still comes back as JSONObject.NULL.
        return child(k);
    }

    /** The value as text, null for a missing key or a JSON null. */
    @Override
    public String getString(String k) {
        // Android's org.json getString throws for a missing key and returns the text "null" for a
        // JSON null, but here both give null.
        return t(k);
    }

    public c_2 getObject(String k) {
        return optJSONObject(k);
    }

    public a getArray(String k) {
        return optJSONArray(k);
    }

    public int getInt(String k, int def) {
        return optInt(k, def);
    }

    public boolean getBoolean(String k, boolean def) {
        return optBoolean(k, def);
    }

    public long getLong(String k, long def) {
        return optLong(k, def);
    }

    public c_2 optJsonObject(String k) {
        return optJSONObject(k);
    }

    public c_2 getJsonObject(String k) throws JSONException {
        return getJSONObject(k);
    }

    public a getJsonArray(String k) throws JSONException {
        return getJSONArray(k);
    }

    public c_2 putInt(String k, int v) throws JSONException {
        put(k, v);
        return this;
    }
}
