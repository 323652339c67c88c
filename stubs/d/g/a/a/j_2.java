// Stands for loopj's AsyncHttpResponseHandler (d.g.a.a.j_2): the real handler's onSuccess/onFailure
// hand on to r/q, which the project's handlers override.
package d.g.a.a;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public abstract class j_2 extends AsyncHttpResponseHandler {

    /** onSuccess */
    public abstract void r(int statusCode, Header[] headers, byte[] responseBody);

    /** onFailure */
    public abstract void q(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        r(statusCode, headers, responseBody);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        q(statusCode, headers, responseBody, error);
    }
}
