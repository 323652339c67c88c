/*
 * Hosts the media scanner screen. onCreate reads the scanner config and analytics dimensions from
 * the launching intent and attaches the Unity player, and the ad-named callbacks then drive the
 * screen. onAdLoaded pushes a web content fragment onto the back stack; onAdClosed passes country,
 * language and scanner config to the Unity player and hides the loading view; onAdImpression
 * parses a JSON state string and sends analytics events. The last reported state, kept in
 * scannerState, decides whether the back key gets default handling or pops the fragment stack and
 * finishes.
 */
package com.weltaren.collectors.mediascanner;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.weltaren.collectors.R;
import com.weltaren.collectors.muretto.LeaderboardFragment;
import com.weltaren.unity.CustomUnityPlayer;

import app.domains.DomainConfig;
import app.country.Countries;
import app.mediascanner.MediaScannerFragment;
import app.unity.UnityActivity;
import app.analytics.AnalyticsTracker;
import app.i18n.LanguageManager;

import m.a.c_2;

import org.json.JSONException;

public class MediaScannerActivity extends UnityActivity implements
        LeaderboardFragment.LeaderboardListener
{
    public static final int INITIAL_VALUE = 0;

    /**
     * Raw value of the SCANNER_GAME_CONFIG extra, null when the extra is absent; handed unchanged
     * to SCANNER_SetupScene in onAdClosed.
     */
    public String scannerGameConfig;
    /**
     * Last currentState value seen by onAdImpression: null before the first call, empty when the
     * key is missing. onKeyDown reads it.
     */
    public String scannerState;
    /**
     * Value of the dimensionCollection extra, used as the event label for the idle and scanning
     * states.
     */
    public String collectionDimension;
@Override
    public void onAdLoaded(String url)
    {
        // The fragment is built and committed inside runOnUiThread, so the fragment manager is
        // touched only on the UI thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                final Fragment mFragment = new MediaScannerFragment();
                final Bundle bundle = new Bundle();
                bundle.putString("url", url);
                mFragment.setArguments(bundle);

                final FragmentManager childFm = getSupportFragmentManager();
                final BackStackRecord childFt = new BackStackRecord(childFm);
                // Replacing the container and adding to the back stack under one tag lets the back
                // handlers pop the web content and return to the scanner.
                childFt.replace(R.id.media_scanner_webview_container, mFragment, "MS_WEB_CONTENT_TAG");
                childFt.addToBackStack("MS_WEB_CONTENT_TAG");
                childFt.commit();
            }
        });
    }

@Override
    public void onAdFailed(String error)
    {
        // The error string is forwarded unchanged, with "MediaScanner" as the source.
        trackJsonEvent(error, "MediaScanner");
    }

    @Override
    public void onAdClosed()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Any exception here is swallowed, so a failure in one step silently skips the
                // remaining steps.
                try {
                    String currentCountry = Countries.getInstance().selectedCountry;
                    // The static player may be null; it is re-read and null-checked before each of
                    // the three calls.
                    CustomUnityPlayer countryPlayer = UnityActivity.unityPlayer;
                    if (countryPlayer != null) {
                        countryPlayer.setCountry(currentCountry);
                    }

                    String currentLanguage = LanguageManager.getInstance().currentLanguage;
                    CustomUnityPlayer languagePlayer = UnityActivity.unityPlayer;
                    if (languagePlayer != null) {
                        languagePlayer.setLanguage(currentLanguage);
                    }

                    String st = scannerGameConfig;
                    CustomUnityPlayer scenePlayer = UnityActivity.unityPlayer;
                    if (scenePlayer != null) {
                        // The config string goes over unchanged and may be null when the intent
                        // lacked the extra.
                        scenePlayer.SCANNER_SetupScene(st);
                    }
                } catch (Exception ignore) {
                }
            }
        });

        // Hide loading widget with delay
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs 2000 ms after onAdClosed, whether or not the Unity setup above threw.
                findViewById(R.id.loading_game).setVisibility(View.GONE);
            }
        }, 2000);
    }

    @Override
    public void onAdImpression(String state)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // If parsing or reading the state throws JSONException, the trace is printed
                    // and the rest of the handling for this call is skipped.
                    c_2 jsonObject = new c_2(state);
                    Object objScannerState = jsonObject.n("currentState");
                    // A missing currentState becomes an empty string, which matches none of the
                    // states below.
                    scannerState = objScannerState != null ? objScannerState.toString() : "";
                    // Comparisons ignore case. Each matching state sends both a custom event and a
                    // standard event with the same category, action and label; the Start state is
                    // reported as "idle".
                    if (scannerState.equalsIgnoreCase("ScannerState_Start")) {
                        AnalyticsTracker.trackCustomEvent("media_scanner", "scanner_state_idle", collectionDimension, 0L, "MediaScanner");
                        AnalyticsTracker.trackEvent("media_scanner", "scanner_state_idle", collectionDimension);
                    }
                    if (scannerState.equalsIgnoreCase("ScannerState_Scanning")) {
                        AnalyticsTracker.trackCustomEvent("media_scanner", "scanner_state_scanning", collectionDimension, 0L, "MediaScanner");
                        AnalyticsTracker.trackEvent("media_scanner", "scanner_state_scanning", collectionDimension);
                    }
                    if (scannerState.equalsIgnoreCase("ScannerState_FoundVideo")) {
                        Object collectionObj = jsonObject.n("collection");
                        String collection = collectionObj != null ? collectionObj.toString() : "";
                        Object stickerIdObj = jsonObject.n("stickerId");
                        String stickerId = stickerIdObj != null ? stickerIdObj.toString() : "";
                        // The label joins collection and sticker id with a comma, e.g. "A" and
                        // "12" give "A,12"; a missing value becomes empty, giving ",12".
                        String collectionSticker = collection + "," + stickerId;
                        AnalyticsTracker.trackCustomEvent("media_scanner", "scanner_state_found_video", collectionSticker, 0L, "MediaScanner");
                        AnalyticsTracker.trackEvent("media_scanner", "scanner_state_found_video", collectionSticker);
                    }
                    // Same label building as the video state, reported as found_audio.
                    if (scannerState.equalsIgnoreCase("ScannerState_FoundAudio")) {
                        Object collectionObj = jsonObject.n("collection");
                        String collection = collectionObj != null ? collectionObj.toString() : "";
                        Object stickerIdObj = jsonObject.n("stickerId");
                        String stickerId = stickerIdObj != null ? stickerIdObj.toString() : "";
                        String collectionSticker = collection + "," + stickerId;
                        AnalyticsTracker.trackCustomEvent("media_scanner", "scanner_state_found_audio", collectionSticker, 0L, "MediaScanner");
                        AnalyticsTracker.trackEvent("media_scanner", "scanner_state_found_audio", collectionSticker);
                    }
                    // Same label building again, reported as found_web.
                    if (scannerState.equalsIgnoreCase("ScannerState_FoundWeb")) {
                        Object collectionObj = jsonObject.n("collection");
                        String collection = collectionObj != null ? collectionObj.toString() : "";
                        Object stickerIdObj = jsonObject.n("stickerId");
                        String stickerId = stickerIdObj != null ? stickerIdObj.toString() : "";
                        String collectionSticker = collection + "," + stickerId;
                        AnalyticsTracker.trackCustomEvent("media_scanner", "scanner_state_found_web", collectionSticker, 0L, "MediaScanner");
                        AnalyticsTracker.trackEvent("media_scanner", "scanner_state_found_web", collectionSticker);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_scanner);
        scannerGameConfig = getIntent().getStringExtra("SCANNER_GAME_CONFIG");
        collectionDimension = getIntent().getStringExtra("dimensionCollection");

        // Each dimension is put into the shared AnalyticsTracker.extraParams only when present. An
        // absent extra leaves any earlier entry for that key in place.
        String dimensionCollection = getIntent().getStringExtra("dimensionCollection");
        if (dimensionCollection != null) {
            AnalyticsTracker.extraParams.put("dimensionCollection", dimensionCollection);
        }
        String dimensionMarket = getIntent().getStringExtra("dimensionMarket");
        if (dimensionMarket != null) {
            AnalyticsTracker.extraParams.put("dimensionMarket", dimensionMarket);
        }
        String dimensionLanguage = getIntent().getStringExtra("dimensionLanguage");
        if (dimensionLanguage != null) {
            AnalyticsTracker.extraParams.put("dimensionLanguage", dimensionLanguage);
        }

        attachUnityPlayer();
        // WebView debugging is a process-wide setting, enabled here only when the environment is
        // "Auth".
        if (DomainConfig.environment.equals("Auth")) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }
@Override
    public void updateToolbar()
    {
        // toolbar is inherited and may be null, in which case nothing is updated.
        if (toolbar != null)
        {
            toolbar.setTitle(LanguageManager.getInstance().translate("label.mediascanner.title.label"));
            toolbar.setBackButtonVisible(true);
            toolbar.setMurettoButtonVisible(false);
        }
    }
    /**
     * Required by LeaderboardListener; this screen does nothing on selection.
     */
    @Override
    public void onItemSelected(c_2 profile)
    {
        // NOOP
    }
    @Override
    public void onBackPressed()
    {
        final FragmentManager childFm = getSupportFragmentManager();
        if (childFm.getBackStackEntryCount() > 0)
        {
            childFm.popBackStack();
            // The toolbar is reset right after the pop is requested; popBackStack itself runs
            // asynchronously.
            updateToolbar();
        }
        else
        {
            // Only this path clears the Unity game before finishing; the onKeyDown path below
            // finishes without clearGame.
            UnityActivity.unityPlayer.clearGame();
            finish();
        }        
    }
    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event)
    {
        // While a video plays, the back key gets the default handling. Otherwise it is handled
        // here: the fragment stack is popped or the activity is finished.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (scannerState != null && scannerState.equalsIgnoreCase("ScannerState_PlayVideo")))
        {
            return super.onKeyDown(keyCode, event);
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            final FragmentManager childFm = getSupportFragmentManager();
            if (childFm.getBackStackEntryCount() > 0)
            {
                childFm.popBackStack();
                updateToolbar();
            }
            else
            {
                finish();
            }
            // Returning true consumes the key, so default back handling does not also run.
            return (true);
        }
        
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // The screen is tracked on each resume, including a return from the background.
        AnalyticsTracker.trackScreen(this, "MediaScanner");
    }
}
