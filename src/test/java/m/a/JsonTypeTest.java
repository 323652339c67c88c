/*
 * Pins down how the JSON classes c_2, a and d_2 behave for callers that use the short method names
 * and the org.json-style names. The tests cover missing keys and JSON null, mixing both naming
 * styles on one object, and how nested and plain org.json values read back. They also cover direct
 * access to the backing map and list fields. The plain Application replaces the app's own
 * application class, so the app's startup code does not run in these tests.
 */
package m.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The one JSON type (c_2 / a / d_2) that both the one-letter and the readable callers use. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonTypeTest {

    /** t and the readable getters give null for a missing key or a JSON null; optString keeps org.json's "". */
    @Test
    public void missingAndNullValues() throws Exception {
        c_2 o = new c_2("{\"s\":\"x\",\"n\":null,\"i\":3}");
        assertNull(o.t("missing"));
        assertNull(o.t("n"));
        assertEquals("x", o.t("s"));
        // The integer 3 reads back through t as the string "3".
        assertEquals("3", o.t("i"));
        assertEquals("", o.optString("missing"));
        // u gives the supplied default both for a missing key and for a JSON null.
        assertEquals("def", o.u("missing", "def"));
        assertEquals("def", o.u("n", "def"));
        assertNull(o.getString("missing"));
        assertNull(o.get("missing"));
        // get keeps two cases apart that t and u treat alike: null for a missing key,
        // JSONObject.NULL for an explicit null.
        assertSame(JSONObject.NULL, o.get("n"));
        // getObject on a string value gives null rather than throwing.
        assertNull(o.getObject("s"));
        assertEquals(7, o.getInt("missing", 7));
        assertTrue(o.getBoolean("missing", true));
        // Unlike the lookups above, a(key) and h(key) throw JSONException for a missing key.
        try {
            o.a("missing");
            fail("a(key) must throw for a missing key");
        } catch (JSONException expected) {
        }
        try {
            o.h("missing");
            fail("h(key) must throw for a missing key");
        } catch (JSONException expected) {
        }
    }

    /** A value put under one dialect's name reads back under the other's. */
    @Test
    public void bothDialectsOnOneObject() throws Exception {
        c_2 o = new c_2();
        o.putInt("count", 4);
        o.put("name", "ab");
        o.put("flag", true);
        // 2L reads back unchanged through both getLong and optLong.
        o.put("ratio", 2L);
        assertEquals(4, o.optInt("count", 0));
        assertEquals(4, o.getInt("count"));
        assertEquals("ab", o.h("name"));
        assertTrue(o.optBoolean("flag", false));
        assertTrue(o.getBoolean("flag", false));
        assertEquals(2L, o.getLong("ratio", 0L));
        assertEquals(2L, o.optLong("ratio", 0L));
        // Four distinct keys were put, so length is 4.
        assertEquals(4, o.length());

        // A round trip through toString and the string constructor keeps values readable under
        // both naming styles.
        c_2 copy = new c_2(o.toString());
        assertEquals("ab", copy.getString("name"));
        assertEquals(4, copy.getInt("count", 0));
    }

    /** Objects and arrays at any depth come back as c_2 / a, whether parsed or put as plain org.json. */
    @Test
    public void nestedValuesAreTheOneType() throws Exception {
        c_2 o = new c_2(new d_2("{\"x\":{\"y\":[{\"z\":1},[2]]}}"));
        // The assertSame checks below show optJSONObject and getObject return the very instance
        // stored under "x", not a new wrapper per call.
        assertTrue(o.get("x") instanceof c_2);
        c_2 x = o.getJSONObject("x");
        a y = x.getArray("y");
        assertTrue(y.opt(0) instanceof c_2);
        assertTrue(y.opt(1) instanceof a);
        assertEquals(1, y.getJSONObject(0).optInt("z", 0));
        assertEquals(1, y.getObject(0).getInt("z", 0));
        assertSame(x, o.optJSONObject("x"));
        assertSame(x, o.getObject("x"));

        a top = new a("[{\"k\":\"v\"}]");
        assertTrue(top.get(0) instanceof c_2);
        assertEquals("v", top.optJSONObject(0).t("k"));

        c_2 holder = new c_2();
        // Plain JSONObject and JSONArray values put into a c_2 read back as c_2 at every level,
        // including the object inside the array.
        holder.put("plain", new JSONObject("{\"q\":{\"w\":1}}"));
        holder.put("list", new JSONArray("[{\"w\":2}]"));
        assertTrue(holder.n("plain") instanceof c_2);
        assertTrue(holder.optJSONObject("plain").optJSONObject("q") instanceof c_2);
        assertTrue(holder.optJSONArray("list").optJSONObject(0) instanceof c_2);

        d_2 tokener = new d_2("{\"a\":[{}]}");
        Object v = tokener.nextValue();
        assertTrue(v instanceof c_2);
        assertTrue(((c_2) v).getJSONArray("a").getJSONObject(0) instanceof c_2);
    }

    /** b / map is the object's own name->value map in insertion order; a / items / values is the array's own list. */
    @Test
    public void mapAndListFields() throws Exception {
        c_2 o = new c_2("{\"c\":1,\"a\":2,\"b\":3}");
        // b and map are the same map object, so a put straight into b is seen by optInt.
        assertSame(o.b, o.map);
        assertTrue(o.b.containsKey("a"));
        assertFalse(o.map.containsKey("d"));
        o.put("d", 4);
        assertTrue(o.b.containsKey("d"));
        o.b.put("e", 5);
        assertEquals(5, o.optInt("e", 0));
        List<String> order = new ArrayList<String>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            order.add(it.next());
        }
        // keys() follows insertion order: c, a, b from the parsed text, then d and e as added.
        assertEquals("[c, a, b, d, e]", order.toString());
        assertEquals("c", o.names().g(0));

        a arr = new a();
        // The field a, items and values are one list, so adding to the field directly shows up in
        // length and getJSONObject.
        assertSame(arr.a, arr.items);
        assertSame(arr.a, arr.values);
        c_2 child = new c_2();
        child.put("k", "v");
        arr.a.add(child);
        arr.put("s");
        assertEquals(2, arr.length());
        assertSame(child, arr.getJSONObject(0));
        assertEquals("s", arr.g(1));
        assertEquals("[{\"k\":\"v\"},\"s\"]", arr.toString());
        // put(3, "t") on a two-element array fills index 2 with null, making length 4, and
        // getString(2) then gives null.
        arr.put(3, "t");
        assertEquals(4, arr.length());
        assertNull(arr.getString(2));
    }
}
