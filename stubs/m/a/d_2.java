// Stands for the bundled org.json JSONTokener (m.a.d_2), also named app.json.JsonStringParser and
// lib.json.JsonStringParser in the code. It is android-all's org.json.JSONTokener; every object or
// array it reads, at any depth, comes back as the project's one JSON object/array type (c_2 / a).
package m.a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class d_2 extends JSONTokener {

    public d_2(String in) {
        super(in);
    }

    /** nextValue. JSONTokener reads nested values through this method, so children are converted as they are read. */
    @Override
    public Object nextValue() throws JSONException {
        // Unlike JSONTokener, which returns plain JSONObject and JSONArray values, this stub
        // returns c_2 / a.
        return c_2.wrap(super.nextValue());
    }
}
