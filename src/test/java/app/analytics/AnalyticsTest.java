/*
 * Robolectric tests that drive real screens and then search the events logged to FirebaseAnalytics
 * for their parameters. setUp starts the app and records how many events were already logged.
 * logged looks only past that mark, so events from startup or earlier tests can't match. Each test
 * fixes market and language, opens a screen, and checks the event category and action along with
 * the market, language and collection dimensions.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;
import com.weltaren.collectors.MainActivity;
import com.weltaren.collectors.collectionSelector.CollectionSelector;
import com.weltaren.collectors.muretto.GameMurettoActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.App;
import support.Shop;

/** What the app tracks through AnalyticsTracker reaches the analytics service with its dimensions. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private FirebaseAnalytics analytics;
    private int from;

    @Before
    public void setUp() throws Exception {
        App.start();
        analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        from = analytics.getLoggedEvents().size();
    }

    /** The first event of that name since the test began whose parameter key has that value. */
    private Bundle logged(String name, String key, String value) {
        List<FirebaseAnalytics.LoggedEvent> events = analytics.getLoggedEvents();
        // subList(from, size) keeps only this test's events. Calling equals on the expected value
        // tolerates a missing key: getString then yields null and simply doesn't match.
        for (FirebaseAnalytics.LoggedEvent e : events.subList(from, events.size())) {
            if (e.name.equals(name) && value.equals(e.params.getString(key))) return e.params;
        }
        // Null when nothing matches, so assertDimensions fails on assertNotNull rather than with a
        // NullPointerException.
        return null;
    }

    private static void assertDimensions(Bundle params, String market, String language, String collection) {
        assertNotNull(params);
        assertEquals(market, params.getString("dimensionMarket"));
        assertEquals(language, params.getString("dimensionLanguage"));
        assertEquals(collection, params.getString("dimensionCollection"));
    }

    @Test
    public void launchAndScreensCarryMarketAndLanguage() {
        Shop.locale("IT", "it");
        assertTrue(Shop.next(Robolectric.buildActivity(MainActivity.class).setup().get()) instanceof CollectionSelector);

        // Before any collection is chosen, the collection dimension reads none.
        assertDimensions(logged("gtm_event", "eventCategory", "application"), "IT", "it", "none");
        assertEquals("launch", logged("gtm_event", "eventCategory", "application").getString("eventAction"));
        // The launch is also logged under its own event name; its parameters aren't checked.
        assertTrue(analytics.getLoggedEvents().stream().skip(from).anyMatch(e -> e.name.equals("application_launch")));
        assertDimensions(logged("gtm_screen", "screen_name", "Collection Selector"), "IT", "it", "none");
        assertEquals("Collection Selector", analytics.getCurrentScreenName());
    }

    @Test
    public void gameEventsCarryTheDimensionsTheGameWasOpenedWith() {
        Shop.locale("IT", "it");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameMurettoActivity.class)
                .putExtra("MURETTO_GAME_CONFIG", "{\"collectionId\":\"it25\",\"stickerList\":[]}")
                .putExtra("dimensionCollection", "it25").putExtra("dimensionMarket", "IT").putExtra("dimensionLanguage", "it");
        // Here the dimensions arrive as intent extras, and the screen event must carry all three,
        // collection included.
        Robolectric.buildActivity(GameMurettoActivity.class, intent).setup();
        assertDimensions(logged("gtm_screen", "screen_name", "MurettoGame"), "IT", "it", "it25");

        UnityPlayer.sendGameCallback("MURETTO_onState", "{\"currentState\":\"GameState_Start\",\"scores\":{\"scoreList\":[]}}");
        // The game event isn't checked straight away; waitFor polls for it for up to 5000 ms.
        assertTrue(App.waitFor(() -> logged("game", "game_event_type", "start") != null, 5000));
        assertEquals("muretto", logged("game", "game_event_type", "start").getString("game_type"));
        // A game start is logged twice: as a game event with its type, and as a gtm_event in
        // category game with action start. Both carry the dimensions the game was opened with.
        assertDimensions(logged("gtm_event", "eventCategory", "game"), "IT", "it", "it25");
        assertEquals("start", logged("gtm_event", "eventCategory", "game").getString("eventAction"));
    }
}
