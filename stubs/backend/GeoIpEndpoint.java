// Stand-in for the app's servers (test/start-command backend): the geo-IP lookup
// (GET <geoip>/check?access_key=...) answering the country set for the caller's address.
package backend;

import org.json.JSONObject;

final class GeoIpEndpoint implements Endpoint {
    private final Backend backend;

    GeoIpEndpoint(Backend backend) {
        this.backend = backend;
    }

    @Override
    public Reply handle(Request request) throws Exception {
        if (!request.sub.equals("/check")) return Reply.notFound(request.path);
        if (request.text("access_key").isEmpty()) {
            return Reply.json(401, "{\"success\":false,\"error\":{\"code\":101,\"type\":\"missing_access_key\"}}");
        }
        return Reply.json(new JSONObject().put("country_code", backend.countryFor(request.remote)));
    }
}
