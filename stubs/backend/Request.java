// Stand-in for the app's servers (test/start-command backend): one parsed HTTP request.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query parameters, form fields (application/x-www-form-urlencoded) and the top-level fields of a
 * JSON body are merged into one parameter map, body fields winning; loopj sends the same
 * parameters in the query (get) or in the body (post).
 */
final class Request {
    final String method;
    final String path;
    final String sub;
    final String remote;
    final String body;
    final byte[] raw;
    final Map<String, String> params = new LinkedHashMap<>();
    final HttpExchange exchange;

    Request(HttpExchange exchange, String prefix) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod();
        this.path = exchange.getRequestURI().getPath();
        this.sub = path.substring(prefix.length());
        this.remote = exchange.getRemoteAddress().getAddress().getHostAddress();
        this.raw = readAll(exchange.getRequestBody());
        this.body = new String(raw, StandardCharsets.UTF_8);
        parseForm(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().contains("json") && body.trim().startsWith("{")) {
            try {
                JSONObject json = new JSONObject(body);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = json.get(key);
                    params.put(key, value == JSONObject.NULL ? null : String.valueOf(value));
                }
            } catch (JSONException e) {
                // not JSON after all: left to the handler through body
            }
        } else if (!body.isEmpty()) {
            parseForm(body);
        }
    }

    String param(String key) {
        return params.get(key);
    }

    /** The parameter, or "" when absent. */
    String text(String key) {
        String value = params.get(key);
        return value == null ? "" : value.trim();
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    private void parseForm(String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.put(key, value);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
