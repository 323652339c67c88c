// Stands for loopj's AsyncHttpClient (d.g.a.a.d_2): it is com.loopj.android.http.AsyncHttpClient
// (android-async-http 1.4.8), with the one-letter request names the code calls.
package d.g.a.a;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class d_2 extends AsyncHttpClient {

    /**
     * Each request gets its own context over the client's shared one (cookies stay shared). The
     * httpclient on this class path (4.5, not the platform's older copy) keeps a request's connection
     * in the context, so requests running at once on one client would otherwise read each other's.
     */
    @Override
    protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
        return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
    }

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
