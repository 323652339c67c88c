// Stands for loopj's AsyncHttpClient (d.g.a.a.d_2): it is com.loopj.android.http.AsyncHttpClient
// (android-async-http 1.4.8), with the one-letter request names the code calls.
package d.g.a.a;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class d_2 extends AsyncHttpClient {

    /** get(Context, url, params, handler); context and params may be null. */
    public RequestHandle b(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
        return get(context, url, params, handler);
    }

    /** get(url, handler) */
    public RequestHandle c(String url, ResponseHandlerInterface handler) {
        return get(url, handler);
    }

    /** post(Context, url, params, handler): the params go form-encoded in the body. */
    public RequestHandle e(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
        return post(context, url, params, handler);
    }

    /** setTimeout */
    public void i(int timeout) {
        setTimeout(timeout);
    }
}
