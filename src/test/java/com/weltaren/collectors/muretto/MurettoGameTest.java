/*
 * Drives the muretto minigame screen under Robolectric. Each test opens the uk25 dashboard and
 * clicks its muretto button, then waits until the scene setup message has gone to the Unity
 * player. Game callbacks are then injected with UnityPlayer.sendGameCallback, using JSON built by
 * state(). The test checks what the activity keeps in gameState and scores, which game_event_type
 * it logs, and how the highscore button and the LEADERBOARD_TAG fragment respond. setUp calls
 * App.start() before every test, ahead of any Games helper.
 */
package com.weltaren.collectors.muretto;

import static org.junit.Assert.*;

import android.view.View;

import com.unity3d.player.UnityPlayer;
import com.weltaren.collectors.R;
import com.weltaren.collectors.collection.CollectionActivity;
import com.weltaren.common.data.Collection;

import java.util.Arrays;

import m.a.c_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.App;
import support.Games;

@RunWith(RobolectricTestRunner.class)
public class MurettoGameTest {

    @Before
    public void setUp() throws Exception {
        App.start();
    }

    /** The dashboard's muretto button (uk25 shows it before any scan) opens the game, whose scene is set up once it is ready. */
    private GameMurettoActivity openGame(CollectionActivity a) {
        // App.started returns the activity the dashboard launched, so the cast fails the test if
        // the button opened anything else.
        Games.badgesButton(a, R.id.btn_muretto).performClick();
        GameMurettoActivity g = (GameMurettoActivity) App.started(a);
        // Waiting up to 3000 ms for MURETTO_SetupScene means callers see the full sent sequence;
        // if the scene is never sent within that time the assertion fails.
        assertTrue(App.waitFor(() -> Games.lastSent("MURETTO_SetupScene") != null, 3000));
        return g;
    }

    /**
     * Builds a MURETTO_onState payload with the given currentState and a scoreList of `scores`
     * entries. Entry i has score 100 + i, so 12 entries run from 100 to 111. The comma is skipped
     * before entry 0, and 0 entries give an empty list.
     */
    private static String state(String state, int scores) {
        StringBuilder list = new StringBuilder();
        // Each entry also gets its own date field with day 10 + i, so every row of the leaderboard
        // carries a distinct date text that the leaderboard test can look for.
        for (int i = 0; i < scores; i++) list.append(i == 0 ? "" : ",").append("{\"score\":").append(100 + i).append(",\"date\":\"2026-12-").append(10 + i).append("\"}");
        return "{\"currentState\":\"" + state + "\",\"scores\":{\"scoreList\":[" + list + "]}}";
    }

    /** Ready: country, language, then the scene (owned scanned stickers only); the loader goes 2 s later. States are kept and tracked. */
    @Test
    public void readyGameGetsItsSceneAndReportsStates() throws Exception {
        CollectionActivity a = Games.open("uk25");
        Collection c = Games.collection(a);
        Collection.Metadata scanned = c.getMetadata(c.sortedStickers.get(0));
        // Sticker 0 becomes owned and scanned, while sticker 1 is owned but never scanned.
        // saveMetadata runs before the game opens, and the scene's stickerList must then hold the
        // first sticker only.
        scanned.count = 1;
        scanned.scanned = true;
        c.getMetadata(c.sortedStickers.get(1)).count = 1;
        c.saveMetadata();

        GameMurettoActivity g = openGame(a);
        // The config is read back from the activity's intent extra. The expected sequence below
        // then also proves that this exact extra was the argument sent with MURETTO_SetupScene,
        // after resumeGame, country and language.
        String config = g.getIntent().getStringExtra("MURETTO_GAME_CONFIG");
        assertEquals(Arrays.asList("resumeGame()", "setCountry(IT)", "setLanguage(" + app.i18n.LanguageManager.getInstance().currentLanguage + ")",
                "MURETTO_SetupScene(" + config + ")"), Games.sent());
        // Parsed back to check collectionId, a scanThreshold of 10, and a one-entry stickerList
        // whose stickerName is the Collection.getStickerKey of the scanned sticker.
        c_2 scene = new c_2(config);
        assertEquals("uk25", scene.t("collectionId"));
        assertEquals(10, scene.optInt("scanThreshold", 0));
        assertEquals(1, scene.optJSONArray("stickerList").length());
        assertEquals(Collection.getStickerKey(c.sortedStickers.get(0)), scene.optJSONArray("stickerList").optJSONObject(0).t("stickerName"));
        assertEquals(View.VISIBLE, g.findViewById(R.id.loading_game).getVisibility());
        // Advancing 2000 ms reaches the moment the loading view is hidden; up to here it is still
        // visible.
        Games.later(2000);
        assertEquals(View.GONE, g.findViewById(R.id.loading_game).getVisibility());

        // A Play state with one score: gameState and scores follow the payload, the logged event
        // is play, and the highscore button stays hidden while playing.
        UnityPlayer.sendGameCallback("MURETTO_onState", state("GameState_Play", 1));
        assertEquals("GameState_Play", g.gameState);
        assertEquals(1, g.scores.length());
        assertEquals("play", Games.lastEvent("game", "game_event_type"));
        assertEquals(View.GONE, g.toolbar.murettoHighscoreButton.getVisibility());
        // GameOver replaces the kept scores with the two new entries, logs gameover and shows the
        // highscore button.
        UnityPlayer.sendGameCallback("MURETTO_onState", state("GameState_GameOver", 2));
        assertEquals(2, g.scores.length());
        assertEquals("gameover", Games.lastEvent("game", "game_event_type"));
        assertEquals(View.VISIBLE, g.toolbar.murettoHighscoreButton.getVisibility());
    }

    /** Leaderboard: nothing before scores; the toolbar button and the game's request show at most 10 dated scores; back closes it. */
    @Test
    public void leaderboardShowsTheStoredScores() {
        GameMurettoActivity g = openGame(Games.open("uk25"));
        g.toolbar.murettoHighscoreButton.performClick();
        // The 100 ms wait gives a fragment the chance to appear, so the null check below shows
        // that a click with no scores opens nothing.
        App.waitFor(() -> false, 100);
        assertNull(g.getSupportFragmentManager().findFragmentByTag("LEADERBOARD_TAG"));

        // Twelve scores are sent, but ranks 1 to 10 with scores 100 to 109 are shown and 110 is
        // not, so at most ten entries are listed.
        UnityPlayer.sendGameCallback("MURETTO_onState", state("GameState_GameOver", 12));
        g.toolbar.murettoHighscoreButton.performClick();
        assertTrue(App.waitFor(() -> g.getSupportFragmentManager().findFragmentByTag("LEADERBOARD_TAG") != null, 1000));
        App.waitFor(() -> false, 100);
        assertTrue(App.screenTexts(g).containsAll(Arrays.asList("1", "100", "2026-12-10", "10", "109", "2026-12-19")));
        assertFalse(App.screenTexts(g).contains("110"));

        // Back removes the fragment and keeps the highscore button visible. The game can also open
        // the leaderboard itself through MURETTO_onShowHighScore, which is sent here with a null
        // payload.
        g.toolbar.backButton.performClick();
        assertTrue(App.waitFor(() -> g.getSupportFragmentManager().findFragmentByTag("LEADERBOARD_TAG") == null, 1000));
        assertEquals(View.VISIBLE, g.toolbar.murettoHighscoreButton.getVisibility());
        UnityPlayer.sendGameCallback("MURETTO_onShowHighScore", null);
        assertTrue(App.waitFor(() -> g.getSupportFragmentManager().findFragmentByTag("LEADERBOARD_TAG") != null, 1000));
    }
}
