/*
 * Hosts the gaming-stickers game on an embedded player and keeps the Android toolbar, back
 * navigation and analytics in step with it. The launch intent supplies a scene config and optional
 * analytics dimensions. When onAdClosed fires, country, language and config go to the player and
 * the loading overlay is hidden two seconds later. Each JSON passed to onVideoFinished updates
 * currentState, which the header, back handling and section analytics all read. onVideoStarted
 * stacks a how-to-play fragment that back handling pops before anything else.
 */
package com.weltaren.collectors.gamingstickers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.weltaren.collectors.R;

import app.country.Countries;
import howtoplay.HowToPlayFragment;
import app.unity.UnityActivity;
import app.analytics.AnalyticsTracker;
import app.i18n.LanguageManager;
import m.a.c_2;

import org.json.JSONException;

public class GamingStickersActivity extends UnityActivity {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Last state name read from onVideoFinished; stays null until the first successful parse, and
     * becomes an empty string when the JSON has no currentState key.
     */
    public String currentState;
    /**
     * Scene config from the launch intent; it stays null when the extra is absent and is passed
     * unchanged to GAMINGSTICKERS_SetupScene.
     */
    public String gameConfig;

    @Override
    public void onToolbarQuaternaryAction() {
        if (unityPlayer != null) {
            unityPlayer.GAMINGSTICKERS_TriggerShowInstructions();
        }

    }


    /**
     * The info button shows only in GSState_Start, matched case-insensitively; while toolbar or
     * currentState is null the button is left as it was.
     */
    public final void updateHeaderForState() {
        if (toolbar == null || currentState == null) {
            return;
        }
        if (currentState.equalsIgnoreCase("GSState_Start")) {
            toolbar.setInfoButtonVisible(true);

        } else {
            toolbar.setInfoButtonVisible(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gaming_stickers);
        // A dimension is written into the shared extraParams map only when its extra is present,
        // so a missing extra leaves any existing entry untouched.
        gameConfig = getIntent().getStringExtra("GAMINGSTICKERS_GAME_CONFIG");
        String dim1 = getIntent().getStringExtra("dimensionCollection");
        if (dim1 != null)
            AnalyticsTracker.extraParams.put("dimensionCollection", dim1);
        String dim2 = getIntent().getStringExtra("dimensionMarket");
        if (dim2 != null)
            AnalyticsTracker.extraParams.put("dimensionMarket", dim2);
        String dim3 = getIntent().getStringExtra("dimensionLanguage");
        if (dim3 != null)
            AnalyticsTracker.extraParams.put("dimensionLanguage", dim3);
        attachUnityPlayer();
    }

    @Override
    public void onBackPressed() {
        // Back runs in three steps: close the top fragment (the how-to-play page) if any, else
        // leave when already at the start state, else ask the player to return to the start state.
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
            // Refreshes title, back button and info button, since the popped fragment may have
            // covered the game.
            updateToolbar();
        } else {
            if (currentState != null && currentState.equalsIgnoreCase("GSState_Start")) {
                finish();
                return;
            }
            if(unityPlayer != null) {
                unityPlayer.GAMINGSTICKERS_SetState("GSState_Start");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeats the onBackPressed logic and returns true, so the back key never reaches
        // super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager manager = getSupportFragmentManager();
            if (manager.getBackStackEntryCount() > 0) {
                manager.popBackStack();
                updateToolbar();
            } else {
                if (currentState != null && currentState.equalsIgnoreCase("GSState_Start")) {
                    finish();
                    return true;
                }
                if(unityPlayer != null) {
                    unityPlayer.GAMINGSTICKERS_SetState("GSState_Start");
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, "GamingStickers");
    }

    @Override
    public void updateToolbar() {
        if (toolbar == null)
            return;
        toolbar.setTitle(LanguageManager.getInstance().translate("label.gamingstickers.title.label"));
        toolbar.setBackButtonVisible(true);
        updateHeaderForState();
    }

    @Override
    public void onAdFailed(final String responseJSON) {
        trackJsonEvent(responseJSON, "GamingStickers");
    }

    @Override
    public void onAdClosed() {
        // Player calls are made on the UI thread, and each one is skipped separately if
        // unityPlayer is null. Any exception is swallowed, so a failed setup gives no error.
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
                    String config = gameConfig;
                    if (unityPlayer != null) {
                        unityPlayer.GAMINGSTICKERS_SetupScene(config);
                    }
                } catch (Exception e) {
                }
            }
        });

        // The overlay is hidden 2000 ms after this call whether or not the scene setup above
        // succeeded.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loading_game).setVisibility(View.GONE);
            }
        }, 2000);
    }

    @Override
    public void onVideoStarted(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HowToPlayFragment fragment = new HowToPlayFragment();
                Bundle args = new Bundle();
                args.putString("url", url);
                fragment.setArguments(args);
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                // Replacing with addToBackStack lets the back handlers close this page before they
                // touch the game state.
                transaction.replace(R.id.gs_webview_container, fragment, "GS_HOWTOPLAY_TAG");
                transaction.addToBackStack("GS_HOWTOPLAY_TAG");
                transaction.commit();
                }
        });
    }

    @Override
    public void onVideoFinished(final String json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    c_2 obj = new c_2(json);
                    Object state = obj.opt("currentState");
                    // If the JSON cannot be parsed, currentState keeps its previous value; an
                    // empty string matches no branch below, so the info button is hidden and no
                    // section event is sent.
                    currentState = state != null ? state.toString() : "";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                updateHeaderForState();
                // Only reached while currentState is null, that is, when parsing failed before any
                // state was ever stored.
                if (currentState == null) {
                    return;
                }
                // Each recognised state sends one custom event and one plain event under the same
                // section label, for example GSState_RollDice is sent as virtual_dice.
                if (currentState.equalsIgnoreCase("GSState_Start")) {
                    AnalyticsTracker.trackCustomEvent("gaming_stickers", "open_section", "dashboard", 0L, "GamingStickers");
                    AnalyticsTracker.trackEvent("gaming_stickers", "open_section", "dashboard");
                }
                if (currentState.equalsIgnoreCase("GSState_ClubSelection")) {
                    AnalyticsTracker.trackCustomEvent("gaming_stickers", "open_section", "club_selection", 0L, "GamingStickers");
                    AnalyticsTracker.trackEvent("gaming_stickers", "open_section", "club_selection");
                }
                if (currentState.equalsIgnoreCase("GSState_Play")) {
                    AnalyticsTracker.trackCustomEvent("gaming_stickers", "open_section", "game_play", 0L, "GamingStickers");
                    AnalyticsTracker.trackEvent("gaming_stickers", "open_section", "game_play");
                }
                if (currentState.equalsIgnoreCase("GSState_RollDice")) {
                    AnalyticsTracker.trackCustomEvent("gaming_stickers", "open_section", "virtual_dice", 0L, "GamingStickers");
                    AnalyticsTracker.trackEvent("gaming_stickers", "open_section", "virtual_dice");
                }
            }
        });
    }
}
