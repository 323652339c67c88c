/*
 * Tests PerRequestContextHttpClient against a local HttpServer that serves a 500 reply on one path
 * and a JSON reply on another. Each test passes a handler that writes what it received into a
 * one-slot array. waitFor keeps idling the Robolectric main looper so that callbacks posted to the
 * main thread get run. The assertions then read the slot, so a timeout shows up as a null or an
 * unexpected value rather than a hang.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;

import d.g.a.a.m_2;

import m.a.c_2;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The loopj client the project calls: each request gets its own HTTP context over the client's
 * shared one, and replies reach the methods the project's handlers override.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PerRequestContextHttpClientTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/fail", ex -> {
            // Both contexts send the exact body length with the headers, so the client reads a
            // complete body.
            byte[] b = "server error".getBytes(Charset.forName("UTF-8"));
            ex.sendResponseHeaders(500, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.createContext("/json", ex -> {
            byte[] b = "{\"country\":{\"code\":\"IT\"},\"list\":[{\"n\":1}]}".getBytes(Charset.forName("UTF-8"));
            ex.getResponseHeaders().add("Content-Type", "application/json");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Stopped with no delay so the next test can bind its own server.
        server.stop(0);
    }

    private static void waitFor(Object[] box) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Polls every 20 ms for at most 10 seconds. On timeout it returns quietly, and the test's
        // assertion then reports whatever is in the slot.
        while (box[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A 500 reply reaches onFailure with its status and body; onSuccess is not called. */
    @Test
    public void errorReplyReachesFailureMethod() throws Exception {
        final Object[] got = {null};
        new PerRequestContextHttpClient().get(null, base + "/fail", null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                got[0] = "success " + statusCode;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Decoded as UTF-8, the charset the server encoded it in, so the slot reads 500
                // server error.
                got[0] = statusCode + " " + new String(responseBody, Charset.forName("UTF-8"));
            }
        });
        waitFor(got);
        assertEquals("500 server error", got[0]);
    }

    /** A JSON object reply reaches z as a c_2 whose nested values are the one JSON type too. */
    @Test
    public void jsonReplyReachesSuccessMethodAsOneType() throws Exception {
        final Object[] got = {null};
        // The overrides put the response in the slot on z and a failure text on x or onFailure, so
        // anything other than a c_2 in the slot shows which path was taken.
        new PerRequestContextHttpClient().get(base + "/json", new m_2() {
            @Override
            public void z(int statusCode, Header[] headers, c_2 response) {
                got[0] = response;
            }

            @Override
            public void x(int statusCode, Header[] headers, Throwable throwable, c_2 errorResponse) {
                got[0] = "failure " + statusCode + " " + throwable;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                got[0] = "failure " + statusCode + " " + responseString;
            }
        });
        waitFor(got);
        // The slot's text is the assertion message, so a failure shows which failure method ran
        // and why.
        assertTrue(String.valueOf(got[0]), got[0] instanceof c_2);
        c_2 response = (c_2) got[0];
        // Reads a field of a nested object and a field of an object inside an array, both taken
        // from the body the server sent.
        assertEquals("IT", response.optJSONObject("country").t("code"));
        assertEquals(1, response.optJSONArray("list").optJSONObject(0).optInt("n", 0));
    }
}
