// Stands for Volley's HurlStack (d.b.c.n.e_2): it is com.android.volley.toolbox.HurlStack, and its
// performRequest runs through a(request, headers), which subclasses (AuthHttpStack) override. a
// declares no exceptions, as the code calls it; the stack's IOException/AuthFailureError still
// reach Volley's BasicNetwork unchanged.
package d.b.c.n;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

public class e_2 extends HurlStack {

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        return a(request, additionalHeaders);
    }

    /** performRequest */
    public HttpResponse a(Request<?> request, Map<String, String> additionalHeaders) {
        try {
            return super.performRequest(request, additionalHeaders);
        } catch (IOException | AuthFailureError e) {
            throw e_2.<RuntimeException>rethrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E rethrow(Throwable e) throws E {
        throw (E) e;
    }
}
