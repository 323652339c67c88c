// Stands for the bundled org.json JSONArray (m.a.a), also named app.json.JsonArray,
// lib.json.JsonArray and json.model.JsonArray in the code (one class, both dialects). It is
// android-all's org.json.JSONArray; nested objects and arrays come back as c_2 / a.
package m.a;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class a extends JSONArray {

    /** The values list itself; also read as items and values. */
    public final List<Object> a;
    public final List<Object> items;
    public final List<Object> values;

    public a() {
        super();
        this.a = this.items = this.values = list(this);
    }

    public a(String json) throws JSONException {
        this(new d_2(json));
    }

    public a(d_2 tokener) throws JSONException {
        super(tokener);
        this.a = this.items = this.values = list(this);
    }

    public a(Collection<?> copyFrom) {
        this();
        if (copyFrom != null) {
            for (Object o : copyFrom) {
                this.a.add(c_2.wrap(org.json.JSONObject.wrap(o)));
            }
        }
    }

    /** Copies a plain org.json array, converting its children. */
    a(JSONArray plain, boolean copy) {
        this();
        for (int i = 0; i < plain.length(); i++) {
            this.a.add(c_2.wrap(plain.opt(i)));
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(JSONArray o) {
        try {
            Field f = JSONArray.class.getDeclaredField("values");
            f.setAccessible(true);
            return (List<Object>) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object child(int i) {
        if (i < 0 || i >= this.a.size()) return null;
        Object v = this.a.get(i);
        Object w = c_2.wrap(v);
        if (w != v) {
            this.a.set(i, w);
        }
        return w;
    }

    // ---- org.json names, typed to the one JSON type ----

    @Override
    public Object get(int i) throws JSONException {
        Object v = child(i);
        if (v == null) throw new JSONException("Index " + i + " out of range [0.." + this.a.size() + ")");
        return v;
    }

    @Override
    public Object opt(int i) {
        return child(i);
    }

    @Override
    public c_2 getJSONObject(int i) throws JSONException {
        Object v = child(i);
        if (v instanceof c_2) return (c_2) v;
        throw new JSONException("Value " + v + " at " + i + " is not a JSONObject");
    }

    @Override
    public c_2 optJSONObject(int i) {
        Object v = child(i);
        return v instanceof c_2 ? (c_2) v : null;
    }

    @Override
    public a getJSONArray(int i) throws JSONException {
        Object v = child(i);
        if (v instanceof a) return (a) v;
        throw new JSONException("Value " + v + " at " + i + " is not a JSONArray");
    }

    @Override
    public a optJSONArray(int i) {
        Object v = child(i);
        return v instanceof a ? (a) v : null;
    }

    // ---- one-letter (bundled org.json) names ----

    /** getString: throws for a missing index (the readable getString gives null). */
    public String g(int i) throws JSONException {
        return super.getString(i);
    }

    // ---- readable names ----

    public c_2 getObject(int i) {
        return optJSONObject(i);
    }

    /** The value as text, null when absent or a JSON null. */
    @Override
    public String getString(int i) {
        // Android's org.json getString(int) throws JSONException for a missing index and gives the
        // text "null" for a JSON null, but this stub returns null in both cases.
        Object v = child(i);
        return (v == null || JSONObject_NULL.equals(v)) ? null : v.toString();
    }

    public c_2 getJsonObject(int i) throws JSONException {
        return getJSONObject(i);
    }

    public c_2 optJsonObject(int i) {
        return optJSONObject(i);
    }

    private static final Object JSONObject_NULL = org.json.JSONObject.NULL;
}
