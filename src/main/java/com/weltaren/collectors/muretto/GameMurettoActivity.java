/*
 * Runs the Muretto game inside a Unity player and follows the game's state from the callbacks it
 * receives. onCreate stores the config string, copies any analytics dimensions from the intent
 * into AnalyticsTracker.extraParams, and then attaches the player. onAdClosed passes the country,
 * language and config to the player on the UI thread and hides the loading view two seconds later.
 * onAdClicked parses a json payload into gameState and scores, toggles the toolbar's Muretto
 * button and logs one analytics event per known state. The stored scores feed the leaderboard
 * fragment, which opens from the toolbar or on reward. Back removes the leaderboard before it
 * finishes the activity.
 */
package com.weltaren.collectors.muretto;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.country.Countries;
import app.unity.UnityActivity;
import app.analytics.AnalyticsTracker;
import app.i18n.LanguageManager;

import com.weltaren.collectors.R;
import com.weltaren.unity.CustomUnityPlayer;

import org.json.JSONException;

public class GameMurettoActivity extends UnityActivity implements LeaderboardFragment.LeaderboardListener {

    public static final int DEFAULT_INT = 0;

    /**
     * Only onAdClicked sets this. While it is null, addLeaderboardFragment does nothing.
     */
    public m.a.a scores;
    public String config;

    /**
     * Set from "currentState" in onAdClicked, and becomes the empty string when that lookup yields
     * null.
     */
    public String gameState;

    @Override
    public void onToolbarTertiaryAction() {
        addLeaderboardFragment();
    }

    /**
     * The scores go to the fragment as their toString form, along with a column count of 2.
     * replace uses the "LEADERBOARD_TAG" tag, and the back-stack entry lets back pop the
     * leaderboard.
     */
    public final void addLeaderboardFragment() {
        if (scores != null) {
            LeaderboardFragment leaderboardFragment  = new LeaderboardFragment();
            Bundle bundle = new Bundle();
            // "column-count" matches the argument key that LeaderboardFragment reads.
            bundle.putInt("column-count", 2);
            bundle.putString("scores", scores.toString());
            leaderboardFragment.setArguments(bundle);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.leaderboard_container, leaderboardFragment, "LEADERBOARD_TAG");
            fragmentTransaction.addToBackStack("LEADERBOARD_TAG");
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_muretto);
        //Get arguments
        config = getIntent().getStringExtra("MURETTO_GAME_CONFIG");
        // Each dimension is put only when its extra is present. When an extra is absent, whatever
        // the static extraParams map already holds for that key is left unchanged.
        if (getIntent().getStringExtra("dimensionCollection") != null) {
            AnalyticsTracker.extraParams.put("dimensionCollection",getIntent().getStringExtra("dimensionCollection"));
        }
        if (getIntent().getStringExtra("dimensionMarket") != null) {
            AnalyticsTracker.extraParams.put("dimensionMarket",getIntent().getStringExtra("dimensionMarket"));
        }
        if (getIntent().getStringExtra("dimensionLanguage") != null) {
            AnalyticsTracker.extraParams.put("dimensionLanguage",getIntent().getStringExtra("dimensionLanguage"));
        }

        //Attach player
        attachUnityPlayer();
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsTracker.trackScreen(this, "MurettoGame");
    }

    @Override
    public void updateToolbar() {
        if (toolbar != null) {
            toolbar.setTitle(LanguageManager.getInstance().translate("label.muretto.title.label"));
            toolbar.setBackButtonVisible(true);
            toolbar.setMurettoButtonVisible(true);
        }
    }

    public final void updateLockState() {
        // The Muretto button shows only at game start or game over, compared case-insensitively.
        // For example, "GameState_Play" hides it, so the leaderboard cannot be opened mid-round.
        if (gameState.equalsIgnoreCase("GameState_GameOver") || gameState.equalsIgnoreCase("GameState_Start")) {
            toolbar.setMurettoButtonVisible(true);
        } else {
            toolbar.setMurettoButtonVisible(false);
        }
    }

    //AD PROVIDER LISTENER

    @Override
    public void onAdFailed(String providerName) {
        trackJsonEvent(providerName, "MurettoGame");
    }

    @Override
    public void onAdClosed() {

        // Each player call is guarded against a null player. Any exception is ignored, so the
        // delayed hiding of the loading view below still runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String country = Countries.getInstance().selectedCountry;
                    if (unityPlayer != null) {
                        unityPlayer.setCountry(country);
                    }
                    String language = LanguageManager.getInstance().currentLanguage;
                    if (unityPlayer != null) {
                        unityPlayer.setLanguage(language);
                    }
                    // Config comes from the MURETTO_GAME_CONFIG extra and is null if that extra
                    // was absent.
                    String sceneConfig = config;
                    CustomUnityPlayer player = unityPlayer;
                    if (player != null) {
                        player.MURETTO_SetupScene(sceneConfig);
                    }
                } catch (Exception ignored) {
                }
            }
        });

        // The loading view is hidden 2000 ms after this call, whatever the outcome of the scene
        // setup.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loading_game).setVisibility(View.GONE);
            }
        }, 2000);
    }

    @Override
    public void onAdClicked(final String json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The c_2 object is built from the raw json string. A JSONException thrown
                    // here or in the lookups skips updateLockState, and gameState and scores keep
                    // any value set before the failure.
                    m.a.c_2 jsonObject = new m.a.c_2(json);
                    gameState = (jsonObject.n("currentState") != null) ? jsonObject.n("currentState").toString() : "";
                    m.a.c_2 scoresObject = jsonObject.getJSONObject("scores");
                    scores = scoresObject.optJSONArray("scoreList");

                    updateLockState();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only the three named states log anything, each once as a custom event and once
                // as a standard event. Any other state, including "", logs nothing.
                if (gameState != null) {
                    if (gameState.equalsIgnoreCase("GameState_Start")) {
                        AnalyticsTracker.trackCustomEvent("game", "start", "muretto", 0, "MurettoGame");
                        AnalyticsTracker.trackEvent("game", "muretto", "start");
                    }
                    if (gameState.equalsIgnoreCase("GameState_Play")) {
                        AnalyticsTracker.trackCustomEvent("game", "play","muretto", 0, "MurettoGame");
                        AnalyticsTracker.trackEvent("game", "muretto", "play");
                    }
                    if (gameState.equalsIgnoreCase("GameState_GameOver")) {
                        AnalyticsTracker.trackCustomEvent("game", "gameover", "muretto", 0, "MurettoGame");
                        AnalyticsTracker.trackEvent("game", "muretto", "gameover");
                    }
                }
            }
        });
    }

    @Override
    public void onVideoStarted(String providerName) {

    }

    @Override
    public void onVideoFinished(String providerName) {

    }

    /**
     * A granted reward opens the leaderboard on the UI thread, provided scores were received
     * earlier.
     */
    @Override
    public void onRewardGranted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addLeaderboardFragment();
            }
        });
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The toolbar and lock state are refreshed after popping because LeaderboardFragment
        // retitles the toolbar and hides the Muretto button.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            updateToolbar();
            updateLockState();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same behaviour as onBackPressed. Returning true reports the back key as handled, and
        // every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
                updateToolbar();
                updateLockState();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Leaderboard item selections are accepted but cause no action.
     */
    @Override
    public void onItemSelected(m.a.c_2 item) {

    }

}
