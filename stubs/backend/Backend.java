// Stand-in for the app's servers (test/start-command backend): one local HTTP server that plays
// the domains file, geo-IP, options, stores, collections, sticker data, admin (promo codes and
// ranking) and Passport sign-in services, each under its own path prefix.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Usage: {@code Backend backend = new Backend(); String base = backend.start();} then write
 * {@link #domainsJson()} to {@code <cacheDir>/custom_domains_android-<versionName>.json} (or point
 * DomainConfig.remoteUrl at base + "/domains_android.json"); {@link #stop()} at the end. State
 * (users, tokens, promo codes, counted scans) lives in memory for the life of the instance.
 */
public class Backend {

    /** Domain key (as DomainConfig.getDomain asks for it) -> path prefix on this server. */
    static final String[][] DOMAINS = {
            {"base", "/base"},
            {"options", "/options"},
            {"stores", "/stores"},
            {"collections", "/collections"},
            {"geoip", "/geoip"},
            {"admin", "/admin"},
            {"paniniPassportSSO", "/sso"},
            {"celomanca", "/celomanca"},
            {"imageRecognition", "/recognition"},
    };

    private HttpServer server;
    private ExecutorService pool;
    private String base;
    Data data;

    /** Path prefix -> handler; the longest matching prefix answers. */
    private final Map<String, Endpoint> routes = new LinkedHashMap<>();

    // Settings a test may change
    private final Map<String, String> countryByAddress = new ConcurrentHashMap<>();
    private volatile String defaultCountry = "IT";
    private volatile boolean celomancaOnline = false;
    private volatile int tokenLifetime = 3600;
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();

    /** Starts on 127.0.0.1 with a free port and returns the base URL http://127.0.0.1:PORT. */
    public synchronized String start() {
        if (server != null) return base;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        data = new Data(base);

        routes.clear();
        routes.put("/domains_android.json", new DomainsEndpoint(this));
        routes.put("/geoip", new GeoIpEndpoint(this));
        routes.put("/options", new OptionsEndpoint(this));
        routes.put("/stores", new FileEndpoint(data, "stores.json"));
        routes.put("/collections", new FileEndpoint(data, "collections.json"));
        routes.put("/base", new StickerAppEndpoint(data));
        routes.put("/admin", new AdminEndpoint(data));
        routes.put("/sso", new PassportEndpoint(this));
        routes.put("/store", new StoreApi(data));
        routes.put("/recognition", new Recognition(data));
        routes.put("/celomanca", new CeloManca(data, (PassportEndpoint) routes.get("/sso")));

        pool = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(pool);
        server.createContext("/", this::dispatch);
        server.start();
        return base;
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
        pool = null;
    }

    /** The base URL of a domain key, e.g. url("admin") = http://127.0.0.1:PORT/admin. */
    public String url(String key) {
        for (String[] domain : DOMAINS) {
            if (domain[0].equals(key)) return base + domain[1];
        }
        throw new IllegalArgumentException("no domain " + key);
    }

    /** The domains object the app reads from its domains cache file (plain keys, one per domain). */
    public JSONObject domainsJson() {
        JSONObject json = new JSONObject();
        try {
            for (String[] domain : DOMAINS) json.put(domain[0], base + domain[1]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    // ---- settings ----

    /** The country geo-IP answers for requests from this address (e.g. "127.0.0.1"). */
    public void setCountry(String address, String country) {
        countryByAddress.put(address, country);
    }

    /** The country for addresses without their own; "IT" at first. */
    public void setDefaultCountry(String country) {
        defaultCountry = country;
    }

    String countryFor(String address) {
        String country = countryByAddress.get(address);
        return country != null ? country : defaultCountry;
    }

    /** Switches the options flag celomanca_service_online (false in the data file). */
    public void setCelomancaOnline(boolean online) {
        celomancaOnline = online;
    }

    boolean celomancaOnline() {
        return celomancaOnline;
    }

    /** Lifetime in seconds of the Passport access tokens issued from now on (3600 at first). */
    public void setTokenLifetime(int seconds) {
        tokenLifetime = seconds;
    }

    int tokenLifetime() {
        return tokenLifetime;
    }

    /** Every request whose path starts with pathPrefix (e.g. "/options") answers this HTTP status. */
    public void failWith(String pathPrefix, int status) {
        failures.put(pathPrefix, status);
    }

    public void clearFailures() {
        failures.clear();
    }

    // ---- dispatcher ----

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(exchange);
        } catch (Exception e) {
            reply = Reply.json(500, "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}");
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private Reply route(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        for (Map.Entry<String, Integer> failure : failures.entrySet()) {
            if (path.startsWith(failure.getKey())) {
                exchange.getRequestBody().readAllBytes();
                return Reply.json(failure.getValue(), "{\"error\":\"forced failure\",\"code\":" + failure.getValue() + "}");
            }
        }
        String best = null;
        for (String prefix : routes.keySet()) {
            if ((path.equals(prefix) || path.startsWith(prefix + "/")) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        if (best == null) return Reply.notFound(path);
        return routes.get(best).handle(new Request(exchange, best));
    }
}
