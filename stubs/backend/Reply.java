// Stand-in for the app's servers (test/start-command backend): one HTTP answer.
package backend;

import java.nio.charset.StandardCharsets;

final class Reply {
    final int status;
    final String type;
    final byte[] body;

    Reply(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    /** JSON text (a JSONObject, JSONArray or String already holding JSON). */
    static Reply json(int status, Object json) {
        return new Reply(status, "application/json; charset=utf-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
    }

    static Reply json(Object json) {
        return json(200, json);
    }

    static Reply jsonBytes(byte[] body) {
        return new Reply(200, "application/json; charset=utf-8", body);
    }

    static Reply notFound(String path) {
        return json(404, "{\"error\":\"not found\",\"path\":" + org.json.JSONObject.quote(path) + "}");
    }
}
