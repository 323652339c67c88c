/*
 * Runs the gaming-stickers screen end to end under Robolectric, from a collection dashboard to the
 * game's exit. The dashboard button starts GamingStickersActivity. The test then plays the game's
 * side by sending state and instruction callbacks through UnityPlayer.sendGameCallback, and reads
 * back what the activity sent with Games.lastSent. The order of callbacks matters: the INFO
 * button, the how-to-play page and the behaviour of back all depend on the state last reported as
 * currentState.
 */
package com.weltaren.collectors.gamingstickers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;
import com.weltaren.collectors.R;
import com.weltaren.collectors.collection.CollectionActivity;

import howtoplay.HowToPlayFragment;
import m.a.c_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.App;
import support.Games;

@RunWith(RobolectricTestRunner.class)
public class GamingStickersTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, ahead of any App or Games helper call the test makes.
        App.start();
    }

    /**
     * uk25's dashboard button: the scene gets the collection's game config; the start screen shows the
     * INFO button, which asks the game for its instructions, shown as the game's how-to-play page; back
     * closes the page, brings a running game back to its start screen, and from there closes the game.
     */
    @Test
    public void gameRunsFromTheDashboard() throws Exception {
        CollectionActivity a = Games.open("uk25");
        Games.badgesButton(a, R.id.btn_gaming_stickers).performClick();
        GamingStickersActivity g = (GamingStickersActivity) App.started(a);
        // The setup message is awaited rather than read at once, because lastSent gives null until
        // something has been sent under that name.
        assertTrue(App.waitFor(() -> Games.lastSent("GAMINGSTICKERS_SetupScene") != null, 3000));
        c_2 config = new c_2(Games.lastSent("GAMINGSTICKERS_SetupScene"));
        // The expected URL is built from App.backend().start() rather than a fixed host, so it
        // names the same backend the scene was given.
        assertEquals(App.backend().start() + "/base/gaming/uk25.json", config.t("config_url"));
        // The stickers object must have exactly one key per element of the collection's
        // sortedStickers list.
        assertEquals(Games.collection(a).sortedStickers.size(), config.optJSONObject("stickers").length());
        assertEquals("IT", Games.lastSent("setCountry"));

        // The dashboard event and the visible INFO button are checked only after the game reports
        // GSState_Start.
        UnityPlayer.sendGameCallback("GAMINGSTICKERS_onState", "{\"currentState\":\"GSState_Start\"}");
        assertEquals("dashboard", Games.lastEvent("gaming_stickers", "event_label"));
        assertEquals(View.VISIBLE, g.toolbar.infoButton.getVisibility());
        g.toolbar.infoButton.performClick();
        // The click only asks the game for instructions; the page opens later, on the
        // onShowInstructions callback sent next.
        assertTrue(App.waitFor(() -> Games.lastSent("GAMINGSTICKERS_TriggerShowInstructions") != null, 1000));

        String url = App.backend().start() + "/base/gaming/howto.html";
        UnityPlayer.sendGameCallback("GAMINGSTICKERS_onShowInstructions", url);
        assertTrue(App.waitFor(() -> g.getSupportFragmentManager().findFragmentByTag("GS_HOWTOPLAY_TAG") != null, 1000));
        HowToPlayFragment page = (HowToPlayFragment) g.getSupportFragmentManager().findFragmentByTag("GS_HOWTOPLAY_TAG");
        assertEquals(url, shadowOf((WebView) page.getView().findViewById(R.id.gs_howto_play_webview)).getLastLoadedUrl());

        // With the page open, back only removes the fragment; the activity keeps running.
        g.toolbar.backButton.performClick();
        assertTrue(App.waitFor(() -> g.getSupportFragmentManager().findFragmentByTag("GS_HOWTOPLAY_TAG") == null, 1000));
        // In GSState_Play the INFO button is hidden, and back returns the game to its start screen
        // instead of finishing.
        UnityPlayer.sendGameCallback("GAMINGSTICKERS_onState", "{\"currentState\":\"GSState_Play\"}");
        assertEquals(View.GONE, g.toolbar.infoButton.getVisibility());
        g.toolbar.backButton.performClick();
        // A condition that is never true just lets about 100 ms of queued work run before the
        // checks that follow.
        App.waitFor(() -> false, 100);
        assertEquals("GSState_Start", Games.lastSent("GAMINGSTICKERS_SetState"));
        assertFalse(g.isFinishing());
        // The game must confirm GSState_Start before back is pressed again, and only from that
        // state does back finish the activity.
        UnityPlayer.sendGameCallback("GAMINGSTICKERS_onState", "{\"currentState\":\"GSState_Start\"}");
        g.toolbar.backButton.performClick();
        assertTrue(App.waitFor(g::isFinishing, 1000));
    }
}
