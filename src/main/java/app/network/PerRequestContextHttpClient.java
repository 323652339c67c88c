// loopj's AsyncHttpClient (com.loopj.android.http.AsyncHttpClient, android-async-http 1.4.8), once
// called under its shrunk name d.g.a.a.d_2, with one change: each request gets its own HTTP context.
package app.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Only sendRequest is overridden, so every other behaviour of the parent is used unchanged.
 */
public class PerRequestContextHttpClient extends AsyncHttpClient {

    /**
     * Each request gets its own context over the client's shared one (cookies stay shared). The
     * httpclient on this class path (4.5, not the platform's older copy) keeps a request's connection
     * in the context, so requests running at once on one client would otherwise read each other's.
     */
    @Override
    protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
        // A BasicHttpContext built over a parent reads attributes it lacks, such as the cookie
        // store, from the shared context, while attributes set during the request stay in the new
        // child. A fresh child per call means no two requests share per-request state.
        return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
    }
}
