/*
 * Drives the store list through the app: each test sets a country and language, loads the stores,
 * then reads StoreAvailabilityCache, whose singleton holds the parsed list and writes it to a
 * cache file. The first test checks lookups and that a fresh instance reads that file back. The
 * second checks that the worldwide store answers only for countries it covers. The third points
 * fetchStores at a local HTTP server that returns one Italian store, and checks that a German
 * locale gets no app code yet still receives its callback.
 */
package app.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import app.domains.DomainConfig;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.App;
import support.Shop;

/** Store list (fetchStores): fetched, cached, looked up by country and language, worldwide store. */
@RunWith(RobolectricTestRunner.class)
public class StoreListTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test so each one starts the app afresh.
        App.start();
    }

    @Test
    public void localStoreIsCachedAndLookedUpByCountryAndLanguage() {
        Shop.locale("IT", "it");
        assertNotNull(Shop.loadStores());
        StoreAvailabilityCache cache = StoreAvailabilityCache.getInstance();
        assertEquals("APP_IT", cache.getAppCode("IT", "it"));
        // A GB lookup while the locale is IT shows the whole list is cached, not just the current
        // country.
        assertTrue(cache.getStoreUrl("GB", "en").endsWith("/store/gb"));
        assertTrue(StoreAvailabilityCache.getCacheFile().length() > 0);
        // A new process reads the cached file.
        StoreAvailabilityCache.instance = null;
        assertEquals("APP_GB", StoreAvailabilityCache.getInstance().getAppCode("GB", "en"));
    }

    @Test
    public void worldwideStoreOnlyWhereTheStoreShips() {
        Shop.locale("FR", "en");
        assertNotNull(Shop.loadStores());
        assertEquals("APP_WW", StoreAvailabilityCache.getInstance().getAppCode("FR", "en"));

        Shop.locale("US", "en");
        assertNotNull(Shop.loadStores());
        assertNull(StoreAvailabilityCache.getInstance().getAppCode("US", "en"));
    }

    @Test
    public void countryWithoutLocalOrWorldwideStoreStillAnswers() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "[{\"countries\":[\"IT\"],\"appcode\":\"APP_IT\",\"store_url\":\"http://127.0.0.1:1/x\"}]".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            DomainConfig.getInstance().getDomain("stores");
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/stores";
            Shop.locale("DE", "de");
            // Boolean.FALSE marks "not called"; the callback always stores a String, even for a
            // null map, so the identity check in the wait sees any call.
            final Object[] got = {Boolean.FALSE};
            StoreAvailabilityCache.getInstance().fetchStores(url, new StoreAvailabilityCache.StoresCallback() {
                @Override
                public void onLoaded(java.util.Map<String, m.a.c_2> stores) {
                    got[0] = stores == null ? "null" : "stores";
                }
            });
            assertTrue("the callback never came", App.waitFor(() -> got[0] != Boolean.FALSE, 10000));
            assertNull(StoreAvailabilityCache.getInstance().getAppCode("DE", "de"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
