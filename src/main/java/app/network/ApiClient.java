/*
 * Sends the app's requests to the store service and hands the replies back to callers. Each public
 * load or save method builds an HttpPost with newPost, adds an optional form body from formBody or
 * configParams, and passes both to executeAsync, which queues send and posts the outcome through
 * mainHandler. A config call must run first, because useStore sets baseUrl and appcode and every
 * later newPost reads baseUrl. executeSync runs send on the caller's own thread against the same
 * client and cookie store, so it shares the session with queued requests.
 */
package app.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import app.stores.StoreAvailabilityCache;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Client of the store web service. Every call is a POST to {@code <base>?control=C&action=A} with
 * an optional form body, and every answer is XML. The base is the "store_url" of the store entry
 * (see {@link StoreAvailabilityCache}) chosen by loadConfig or loadStore. The cart lives in the
 * server's session, so all requests share one cookie store. Requests run on one worker thread, in
 * the order they were made, and callbacks run on the main thread.
 */
public class ApiClient {

    /**
     * Created on the first getInstance call and reused afterwards, so every caller shares one
     * baseUrl, one session and one request queue.
     */
    public static ApiClient instance;

    public final CookieStore cookieStore = new BasicCookieStore();
    /**
     * Built from cookieStore while fields initialise, so it must stay declared after that field or
     * it would receive null.
     */
    public final DefaultHttpClient httpClient = newHttpClient(cookieStore);
    /**
     * Because a request starts only after the previous one ends, a cart add finishes before a
     * loadCart queued after it is sent.
     */
    public final ExecutorService worker = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set only by useStore, so loadConfig, fetchConfigSync or loadStore must run before any other
     * request is built.
     */
    public String baseUrl;
    /**
     * Kept from the last useStore call and read by configParams, which sends an empty value when
     * it is null.
     */
    public String appcode;

    /**
     * The framework's HTTP client (the one Android ships, as loopj uses), shared by the worker and
     * the callers of executeSync, keeping the session cookies in the given store.
     */
    public static DefaultHttpClient newHttpClient(CookieStore cookieStore) {
        BasicHttpParams params = new BasicHttpParams();
        // Port 80 for plain and 443 for TLS; the thread-safe connection manager lets the worker
        // and executeSync callers use the client at the same time.
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        DefaultHttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
        // Attaching the shared store is what carries the server session, and with it the cart,
        // across every request.
        client.setCookieStore(cookieStore);
        return client;
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Answer of one request, delivered on the main thread: the body of a 2xx reply to onSuccess,
     * anything else to onError with a message.
     */
    public static abstract class Callback {
        public abstract void onSuccess(String response);

        public abstract void onError(String message);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Picks the store whose "appcode" is the given one as the base, then opens the session for
     * that app code. The reply (any text) is handed on as it comes.
     */
    public void loadConfig(String appcode, Callback callback) {
        // Looks the store up by app code; with no match and no URL given, baseUrl keeps its
        // previous value.
        useStore(findStore("appcode", appcode), null, appcode);
        // attempts 1 means a single try with no retry, and configParams sends the app code stored
        // just above.
        executeAsync(newPost("config", "init", null), configParams(), callback, 1);
    }

    /** loadConfig on the calling thread; the reply body, or null on failure. */
    public String fetchConfigSync(String appcode) {
        useStore(findStore("appcode", appcode), null, appcode);
        return executeSync(newPost("config", "init", null), configParams(), 1);
    }

    /** Like loadConfig, for a store known by its URL: the URL becomes the base. */
    public void loadStore(String url, Callback callback) {
        // The reverse lookup by URL supplies the app code; if no store matches, the URL still
        // becomes the base and appcode is cleared to null, so the init body carries an empty code.
        m.a.c_2 store = findStore("store_url", url);
        useStore(store, url, store != null ? store.t("appcode") : null);
        executeAsync(newPost("config", "init", null), configParams(), callback, 1);
    }

    /** Sub-categories and products of one category. */
    public void loadCategory(int categoryId, Callback callback) {
        // The id travels in the query as params[id], not in a body, so this request carries no
        // entity.
        executeAsync(newPost("catalog", "category", String.valueOf(categoryId)), null, callback, 1);
    }

    public void loadProduct(String productId, Callback callback) {
        executeAsync(newPost("catalog", "product", productId), null, callback, 1);
    }

    /** The cart of the session, as {@code <cart><products><item>...}. */
    public void loadCart(Callback callback) {
        executeAsync(newPost("cart", "index", null), null, callback, 1);
    }

    /**
     * Adds the product to the cart with the given options. Each key of params is sent as a form
     * field; an array value (the "stickers" list) sends each field of each of its objects, so a
     * key ending in [] repeats. A null quantity leaves the amount to the server.
     */
    public void addToCart(Integer entityId, m.a.c_2 params, Integer quantity, Callback callback) {
        String body = formBody(params);
        if (quantity != null) {
            // Example: a body "a=1" with quantity 2 becomes "a=1&postParams[qty]=2".
            body += String.format("&postParams[qty]=%d", quantity);
        }
        executeAsync(newPost("cart", "add", String.valueOf(entityId)), body, callback, 1);
    }

    /** Removes one line of the cart, by its item_id. */
    public void removeFromCart(String itemId, Callback callback) {
        executeAsync(newPost("cart", "remove", itemId), null, callback, 1);
    }

    /** Fields already keyed postParams[shipping][...]. */
    public void saveShippingAddress(m.a.c_2 params, Callback callback) {
        executeAsync(newPost("checkout", "saveShippingAddress", null), formBody(params), callback, 1);
    }

    /** Fields already keyed postParams[payment][...]. */
    public void savePayment(m.a.c_2 params, Callback callback) {
        executeAsync(newPost("checkout", "savePayment", null), formBody(params), callback, 1);
    }

    /** Places the order of the session; the reply holds status, text and order_id. */
    public void saveOrder(m.a.c_2 params, Callback callback) {
        executeAsync(newPost("checkout", "saveOrder", null), formBody(params), callback, 1);
    }

    /** Sends the request on the worker thread and answers on the main thread. */
    public void executeAsync(HttpPost request, String body, Callback callback, int attempts) {
        executeRequest(request, body, callback, attempts);
    }

    public void executeRequest(final HttpPost request, final String body, final Callback callback, final int attempts) {
        // Everything in this Runnable runs on the worker; only the outcome moves to the main
        // thread, so callback code may touch views.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String response = null;
                String error = null;
                try {
                    response = send(request, body, attempts);
                } catch (Exception e) {
                    // Some exceptions carry no message; toString falls back to the class name,
                    // which keeps message non-null so the error branch is taken.
                    error = e.getMessage() != null ? e.getMessage() : e.toString();
                }
                // Copied into finals so the inner Runnable can read them.
                final String result = response;
                final String message = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback makes the request fire-and-forget: it is still sent and
                        // read, and the outcome is dropped here.
                        if (callback == null) {
                            return;
                        }
                        if (message != null) {
                            callback.onError(message);
                        } else {
                            callback.onSuccess(result);
                        }
                    }
                });
            }
        });
    }

    /** Sends the request on the calling thread; the reply body, or null on failure. */
    public String executeSync(HttpPost request, String body, int attempts) {
        try {
            return send(request, body, attempts);
        } catch (Exception e) {
            // Every failure, a non-2xx status included, collapses to null, so callers cannot tell
            // the causes apart.
            return null;
        }
    }

    /**
     * Tries the request up to attempts times while the connection fails. A reply other than 2xx
     * ends it with an IOException carrying the status line.
     */
    public String send(HttpPost request, String body, int attempts) throws IOException {
        // The entity is set once before the loop, so every retry resends the same body.
        if (body != null) {
            StringEntity entity = new StringEntity(body, "UTF-8");
            entity.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
            request.setEntity(entity);
        }
        IOException failure = null;
        // Math.max makes zero or negative attempts still try once, which also ensures failure is
        // set if the loop ends. Example: attempts 3 with two connection errors and then a 200
        // returns the third reply's body.
        for (int i = 0; i < Math.max(attempts, 1); i++) {
            HttpResponse response;
            try {
                response = httpClient.execute(request);
            } catch (IOException e) {
                failure = e;
                // Only I/O errors thrown by execute lead to another try.
                continue;
            }
            int code = response.getStatusLine().getStatusCode();
            // The body is read before the status check, which consumes the entity and lets the
            // pooled connection be reused even when the status then leads to an error.
            String text = response.getEntity() != null ? EntityUtils.toString(response.getEntity(), "UTF-8") : null;
            if (code < 200 || code >= 300) {
                // A 4xx or 5xx is never retried: this IOException leaves the loop because the
                // catch above covers only execute.
                throw new IOException(response.getStatusLine().toString());
            }
            return text;
        }
        // Reached only when every try threw, so this rethrows the last connection error.
        throw failure;
    }

    /**
     * True when the XML reply holds {@code <status>success</status>} (any case). The last status
     * element wins, as in the callers' own parsers.
     */
    public static boolean isSuccessResponse(String response) {
        if (response == null) {
            return false;
        }
        String status = null;
        try {
            // A fresh pull parser per call; a malformed reply stops parsing, and any status read
            // before the error still counts.
            XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
            xpp.setInput(new StringReader(response));
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("status")) {
                    // nextText reads the element's text; an element nested inside status makes it
                    // throw, which ends parsing through the catch below.
                    status = xpp.nextText();
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Example: "<r><status> Success </status></r>" gives true after trimming; a reply with no
        // status element gives false.
        return status != null && status.trim().equalsIgnoreCase("success");
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        // Picasso fetches and sets the image on its own, outside httpClient and its session
        // cookies.
        Picasso.with(context).load(url).into(imageView);
    }

    /** {@code <base>?control=C&action=A}, plus {@code &params[id]=ID} when an id is given. */
    public HttpPost newPost(String control, String action, String id) {
        // Example: control cart, action remove and id "7 a" append
        // "?control=cart&action=remove&params[id]=7+a" to the base; control and action are not
        // encoded.
        String url = String.format("%s?control=%s&action=%s", baseUrl, control, action);
        if (id != null) {
            url += String.format("&params[id]=%s", encode(id));
        }
        return new HttpPost(url);
    }

    public String configParams() {
        // Example: an appcode "it/app" is sent as postParams[appcode]=it%2Fapp.
        return String.format("postParams[appcode]=%s", encode(appcode != null ? appcode : ""));
    }

    /** The store entry (country or language entry) whose field key equals value, or null. */
    public static m.a.c_2 findStore(String key, String value) {
        // A null value matches nothing, so useStore falls back to the URL it was given.
        if (value == null) {
            return null;
        }
        // When several entries share the value, the first one in the cache map's iteration order
        // wins.
        for (m.a.c_2 store : StoreAvailabilityCache.getInstance().storesByCountry.values()) {
            if (store != null && value.equals(store.t(key))) {
                return store;
            }
        }
        return null;
    }

    /** A store found keeps its own store_url; otherwise the url given, if any, is the base. */
    public void useStore(m.a.c_2 store, String url, String appcode) {
        String storeUrl = store != null ? store.t("store_url") : null;
        // An empty store_url counts as missing, so the given URL is used instead.
        if (storeUrl != null && storeUrl.length() != 0) {
            baseUrl = storeUrl;
        } else if (url != null) {
            baseUrl = url;
        }
        // appcode is always replaced, even by null, while baseUrl keeps its old value when neither
        // source gives one.
        this.appcode = appcode;
    }

    /**
     * Form body of a JSON object: key=value per entry, values URL-encoded; an array of objects
     * adds the entries of each object. A null params gives an empty body.
     */
    public static String formBody(m.a.c_2 params) {
        StringBuilder body = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            // Keys follow the object's own iteration order, and fields of nested objects are sent
            // under their own keys, not under the outer key. Example: a "stickers" array of two
            // objects holding k[]=A1 and k[]=B2 yields "k[]=A1&k[]=B2", with "stickers" never
            // appearing.
            Iterator keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next().toString();
                Object value = params.a(key);
                if (value instanceof m.a.a) {
                    m.a.a list = (m.a.a) value;
                    for (int i = 0; i < list.length(); i++) {
                        // A JSONException at any step ends the whole loop; the fields appended
                        // until then are still returned.
                        m.a.c_2 entry = list.getJSONObject(i);
                        Iterator entryKeys = entry.keys();
                        while (entryKeys.hasNext()) {
                            String entryKey = entryKeys.next().toString();
                            appendField(body, entryKey, entry.a(entryKey));
                        }
                    }
                } else {
                    appendField(body, key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    public static void appendField(StringBuilder body, String key, Object value) {
        // The separator goes before every field except the first, so the body never starts with
        // '&'.
        if (body.length() != 0) {
            body.append('&');
        }
        // Only the value is URL-encoded, so keys such as postParams[qty] keep their brackets raw;
        // a Java null value is sent as the text "null".
        body.append(key).append('=').append(encode(String.valueOf(value)));
    }

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires every runtime to support UTF-8, so this fallback is not reached in
            // practice.
            return value;
        }
    }
}
