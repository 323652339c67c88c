/*
 * Adds an HTTP Basic Authorization header to every request sent through the HurlStack transport,
 * then lets the superclass perform the request with the extended header map.
 */
package app.cache;

import android.util.Base64;

import app.text.TextHelper;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

public final class AuthHttpStack extends HurlStack {
    public AuthHttpStack() {
        super();
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        String authorization;
        authorization = String.format("%s:%s", "<username>", "<password>");
        // The value is "Basic " followed by the Base64 of the colon-joined pair; NO_WRAP keeps the
        // encoding on one line, because a line break would split the header. The header is put
        // into the caller's map itself.
        additionalHeaders.put("Authorization", TextHelper.newBuilder("Basic ")
                .append(Base64.encodeToString(authorization.getBytes(), Base64.NO_WRAP))
                .toString());

        return super.performRequest(request, additionalHeaders);
    }
}
