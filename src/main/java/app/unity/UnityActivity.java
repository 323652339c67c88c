/*
 * Hosts one Unity player kept in a static field, so it outlives each activity instance. While a
 * player exists, lifecycle, focus, configuration, memory and input events are forwarded to it.
 * attachUnityPlayer builds the player on first use, or points UnityPlayer.currentActivity at this
 * activity on reuse, then moves its view into the unity_viewer frame. onDestroy detaches the view
 * and only pauses the game, so a later attach can reuse the player. The UnityListener ad callbacks
 * are empty here, and trackJsonEvent forwards a JSON-described event to analytics.
 */
package app.unity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.analytics.AnalyticsTracker;

import com.weltaren.collectors.BaseFragmentActivity;
import com.weltaren.collectors.R;
import com.weltaren.common.FloatingButtons;
import com.weltaren.unity.CustomUnityPlayer;
import com.unity3d.player.UnityPlayer;

import m.a.c_2;
import m.a.d_2;

import org.json.JSONException;

public class UnityActivity extends BaseFragmentActivity implements UnityListener {

    @Override
    public void updateToolbar() {
    }

    /**
     * Null until attachUnityPlayer first runs, which is why each forwarding method checks it
     * first.
     */
    public static CustomUnityPlayer unityPlayer;

    @Override
    public boolean shouldReloadCollection() {
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only replaces the stored intent, so later getIntent calls see the newest one.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracking failures are caught so they cannot stop the player from resuming.
        try {
            AnalyticsTracker.trackScreen(this, "MurettoGame");
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        if (unityPlayer != null) {
            unityPlayer.resume();
            // Re-registers this activity as listener, since another instance's attachUnityPlayer
            // may have taken the shared player.
            unityPlayer.setListener(UnityActivity.this);
        }
    }

    @Override
    public void onPause() {
        if (unityPlayer != null) {
            unityPlayer.pause();
        }
        super.onPause();
    }

    public void attachUnityPlayer() {
        // Records whether an existing player was reused; only then is the delayed onAdClosed below
        // scheduled.
        boolean called = false;
        if (unityPlayer == null) {
            unityPlayer = new CustomUnityPlayer(this);
        } else {
            UnityPlayer.currentActivity = this;
            called = true;
        }
        unityPlayer.setListener(this);
        unityPlayer.resumeGame();
        FrameLayout viewer = (FrameLayout) findViewById(R.id.unity_viewer);
        // The shared view may still sit in an earlier activity's layout, and addView rejects a
        // view that already has a parent, so that parent is emptied first.
        if (unityPlayer.getView().getParent() != null) {
            ((ViewGroup) unityPlayer.getView().getParent()).removeAllViews();
        }
        viewer.addView(unityPlayer.getView(), FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        unityPlayer.requestFocus();
        // An already existing player was reattached: notify the listener after a delay
        if (called) {
            // Runs on the main looper 2000 ms after reattaching; onAdClosed is empty in this
            // class, so the call does something only if a subclass overrides it.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    UnityActivity.this.onAdClosed();
                }
            }, 2000);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE events are sent straight to the player here; key down and up reach
        // it through onKeyDown and onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE && unityPlayer != null) {
            return unityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (unityPlayer != null) {
            // While a player exists its result is returned and the default key handling is
            // skipped, including the back key.
            return unityPlayer.injectEvent(event);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (unityPlayer != null) {
            return unityPlayer.injectEvent(event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (unityPlayer != null) {
            return unityPlayer.injectEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (unityPlayer != null) {
            return unityPlayer.injectEvent(event);
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (unityPlayer != null) {
            unityPlayer.configurationChanged(newConfig);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (unityPlayer != null) {
            unityPlayer.windowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the running-critical trim level reaches the player; lower trim levels are not
        // forwarded.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL &&
                unityPlayer != null) {
            unityPlayer.lowMemory();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (unityPlayer != null) {
            unityPlayer.lowMemory();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A 32-bit window format with no alpha channel.
        getWindow().setFormat(PixelFormat.RGBX_8888);
        active = false;
    }

    @Override
    public void onDestroy() {
        if (unityPlayer != null) {
            // Frees the shared view from this activity's layout before destruction, and only
            // pauses the game so a later attach can reuse the player.
            if (unityPlayer.getView() != null) {
                if (unityPlayer.getView().getParent() != null)
                    ((ViewGroup) unityPlayer.getView().getParent()).removeAllViews();
            }
            unityPlayer.pauseGame();
        }
        super.onDestroy();

    }

    public void trackJsonEvent(String json, String src) {

        try {
            c_2 jo = new c_2(new d_2(json));
            String category = jo.a("category").toString();
            String action = jo.a("action").toString();
            String label = jo.a("label").toString();
            int value = jo.getInt("value");
            if (category != null && action != null && label != null) {
                // For {"category":"game","action":"win","label":"lvl1","value":3}, all four values
                // plus src go to trackCustomEvent and the first three to trackEvent; a
                // JSONException is only printed, so nothing is tracked.
                AnalyticsTracker.trackCustomEvent(category, action, label, value, src);
                AnalyticsTracker.trackEvent(category, action, label);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdLoaded(String placementId) {

    }

    @Override
    public void onAdFailed(String errorMessage) {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdClicked(String placementId) {
    }

    @Override
    public void onAdImpression(String placementId) {
    }

    @Override
    public void onVideoStarted(String placementId) {

    }

    @Override
    public void onVideoFinished(String placementId) {

    }

    @Override
    public void onRewardGranted() {
    }

    @Override
    public FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[] getFloatingButtonTypes() {
        // This screen shows no floating buttons: an empty array rather than null.
        return new FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[0];
    }
}
