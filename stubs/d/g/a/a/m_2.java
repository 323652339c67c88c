// Stands for loopj's JsonHttpResponseHandler (d.g.a.a.m_2): it is
// com.loopj.android.http.JsonHttpResponseHandler, whose JSON callbacks hand on to the one-letter methods
// the project's handlers override, with every JSON value as the project's one JSON type (c_2 / a).
// The real handler parses on its worker thread and posts the callbacks to the caller's looper.
package d.g.a.a;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import m.a.a;
import m.a.c_2;

public class m_2 extends JsonHttpResponseHandler {

    /** onFailure with a text body (also a body that is no JSON); does nothing unless overridden. */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    }

    /** onFailure with a JSON array body. */
    public void w(int statusCode, Header[] headers, Throwable throwable, a errorResponse) {
    }

    /** onFailure with a JSON object body (null when there was none). */
    public void x(int statusCode, Header[] headers, Throwable throwable, c_2 errorResponse) {
    }

    /** onSuccess with a JSON array. */
    public void y(int statusCode, Header[] headers, a response) {
    }

    /** onSuccess with a JSON object. */
    public void z(int statusCode, Header[] headers, c_2 response) {
    }

    /** Parses as the real handler does, so the result's objects and arrays are c_2 / a. */
    @Override
    protected Object parseResponse(byte[] responseBody) throws JSONException {
        // Unlike loopj's handler, whose parseResponse hands back plain org.json objects and
        // arrays, this stub converts the result to c_2 / a before any callback sees it.
        return c_2.wrap(super.parseResponse(responseBody));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        z(statusCode, headers, (c_2) c_2.wrap(response));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        y(statusCode, headers, (a) c_2.wrap(response));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        x(statusCode, headers, throwable, (c_2) c_2.wrap(errorResponse));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        w(statusCode, headers, throwable, (a) c_2.wrap(errorResponse));
    }
}
