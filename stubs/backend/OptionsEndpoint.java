// Stand-in for the app's servers (test/start-command backend): the remote options
// (GET <options>, data/options.json), with celomanca_service_online switched by the setting.
package backend;

import java.util.Iterator;

import org.json.JSONObject;

final class OptionsEndpoint implements Endpoint {
    private final Backend backend;

    OptionsEndpoint(Backend backend) {
        this.backend = backend;
    }

    @Override
    public Reply handle(Request request) throws Exception {
        JSONObject options = new JSONObject(backend.data.text("options.json"));
        if (backend.celomancaOnline()) setEverywhere(options, "celomanca_service_online", Boolean.TRUE);
        return Reply.json(options);
    }

    /** Sets key wherever it appears (base, a country, a language override). */
    private static void setEverywhere(JSONObject json, String key, Object value) throws Exception {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String name = keys.next();
            Object child = json.get(name);
            if (child instanceof JSONObject) setEverywhere((JSONObject) child, key, value);
        }
        if (json.has(key)) json.put(key, value);
    }
}
