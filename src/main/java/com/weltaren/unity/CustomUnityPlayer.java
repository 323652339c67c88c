/*
 * Extends the Unity player to bridge the Android app and the Unity scene in both directions.
 * Outgoing commands (country, language, pause and resume, and setup or state for the MURETTO,
 * GAMINGSTICKERS and SCANNER scenes) all go through UnitySendMessage to one fixed game object,
 * with the command name as the method and a string payload. The public callback methods, such as
 * unityIsReady or onAnalytics, hop onto the UI thread of the listener, which must be a
 * UnityActivity, and forward to one of its callbacks. The most recently built player sits in a
 * static field, and pause() detaches the listener, so setListener must be called again before
 * callbacks resume.
 */
package com.weltaren.unity;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import app.unity.UnityActivity;
import app.unity.UnityListener;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.Primitives;

import java.lang.reflect.Type;

public class CustomUnityPlayer extends UnityPlayer {

    private static final String TAG = "CustomUnityPlayer";
    /**
     * Name of the Unity game object that receives every outgoing command; only the method name and
     * the string payload vary per call.
     */
    @SerializedName("BRIDGE")
    private static final String UNITY_DRIDGE = "BRIDGE";
    /**
     * Transient, like the other instance fields, so Gson skips it; cleared by pause() and read on
     * both sides of each UI-thread hop.
     */
    private transient UnityListener listener;
    /**
     * Points to the most recently constructed player and stays null until the first constructor
     * runs.
     */
    private transient static CustomUnityPlayer instance;
    /**
     * Shared by objectFromGson and objectToJson, so both directions use the same default Gson
     * settings.
     */
    private transient Gson parser = new Gson();

    public CustomUnityPlayer(Activity context) {
        // The base player is built on the application context, while currentActivity keeps the
        // Activity passed in.
        super(context.getApplicationContext());
        CustomUnityPlayer.class.getPackage().toString();
        instance = this;
        currentActivity = context;
    }

    private static void UnitySendMessage(String callBack, String function) {
        // Every outgoing command funnels through here, so the target object name is fixed in one
        // place.
        UnityPlayer.UnitySendMessage(UNITY_DRIDGE, callBack, function);
    }

    public static CustomUnityPlayer getInstance() {
        return instance;
    }

    /*
     * SET LISTENER
     * ----------------------------------------------------------------------------------------------------
     */

    public void setListener(UnityListener listener) {
        // The listener has to be a UnityActivity, because every callback casts it to one before
        // posting to the UI thread.
        this.listener = listener;
    }

    /*
     * GAME
     * ----------------------------------------------------------------------------------------------------
     */

    public void setCountry(String country) {
        UnitySendMessage("setCountry", country);
    }

    public void setLanguage(String language) {
        UnitySendMessage("setLanguage", language);
    }

    public void clearGame() {
        // Commands without a payload still send an empty string, since the Unity call takes
        // exactly three strings.
        UnitySendMessage("clearGame", "");
    }

    public void pauseGame() {
        UnitySendMessage("pauseGame", "");
    }

    public void resumeGame() {
        UnitySendMessage("resumeGame", "");
    }

    /*
     * MURETTO
     * ----------------------------------------------------------------------------------------------------
     */

    public void MURETTO_SetupScene(String sceneState) {
        UnitySendMessage("MURETTO_SetupScene", sceneState);
    }

    /*
     * GAMING STICKERS
     * ----------------------------------------------------------------------------------------------------
     */

    public void GAMINGSTICKERS_SetupScene(String sceneState) {
        UnitySendMessage("GAMINGSTICKERS_SetupScene", sceneState);
    }

    public void GAMINGSTICKERS_TriggerShowInstructions() {
        UnitySendMessage("GAMINGSTICKERS_TriggerShowInstructions", "");
    }

    public void GAMINGSTICKERS_SetState(String sceneState) {
        UnitySendMessage("GAMINGSTICKERS_SetState", sceneState);
    }

    /*
     * GAMING STICKERS - LISTENERS
     * ----------------------------------------------------------------------------------------------------
     */

    public void GAMINGSTICKERS_onShowInstructions(String message) {
        // Checking first avoids casting and posting when no listener is attached; a listener that
        // is not a UnityActivity throws ClassCastException here.
        if (listener != null) {
            ((UnityActivity) listener).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Rechecked on the UI thread because pause() may null the field after the
                    // runnable was posted.
                    if (listener != null)
                        listener.onVideoStarted(message);
                }
            });
        }
    }

    public void GAMINGSTICKERS_onState(String message) {
        // Same post-and-recheck pattern; message reaches the listener's onVideoFinished unchanged.
        if (listener != null) {
            ((UnityActivity) listener).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onVideoFinished(message);
                }
            });
        }
    }

    /*
     * MURETTO - LISTENERS
     * ----------------------------------------------------------------------------------------------------
     */

    public void MURETTO_onShowHighScore() {
        // Carries no payload, so the listener's onRewardGranted is called with no argument.
        if (listener != null) {
            ((UnityActivity) listener).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onRewardGranted();
                }
            });
        }
    }

    public void MURETTO_onState(String message) {
        if (listener != null) {
            ((UnityActivity) listener).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onAdClicked(message);
                }
            });
        }
    }

    /*
     * SCANNER
     * ----------------------------------------------------------------------------------------------------
     */

    public void SCANNER_SetupScene(String sceneState) {
        UnitySendMessage("SCANNER_SetupScene", sceneState);
    }

    /*
     * SCANNER - LISTENERS
     * ----------------------------------------------------------------------------------------------------
     */

    public void SCANNER_onShowWebContent(String message) {
        // The anonymous runnable reads message directly, which Java allows because the parameter
        // is never reassigned.
        if (listener != null) {
            ((UnityActivity) listener).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onAdLoaded(message);
                }
            });
        }
    }

    public void SCANNER_onState(String message) {
        if (listener != null) {
            ((UnityActivity) listener).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onAdImpression(message);
                }
            });
        }
    }

    /*
     * UNITY
     * ----------------------------------------------------------------------------------------------------
     */

    public void unityIsReady() {
        // No payload; the listener is told through onAdClosed on the UI thread.
        if (listener != null) {
            ((UnityActivity) listener).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onAdClosed();
                }
            });
        }
    }

    public void onAnalytics(String message) {
        // message is forwarded as-is to onAdFailed on the UI thread.
        if (listener != null) {
            ((UnityActivity) listener).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onAdFailed(message);
                }
            });
        }
    }

    /*
     * OVERRIDE
     * ----------------------------------------------------------------------------------------------------
     */

    @Override
    public void pause() {
        // The listener is dropped before the base pause, so runnables already queued see null and
        // do nothing until setListener is called again.
        listener = null;
        super.pause();
    }

    /*
     * UTILS
     * ----------------------------------------------------------------------------------------------------
     */

    public Object objectFromGson(String jsonString, Class<?> clazz) {
        Object result = null;
        try {
            // Primitives.wrap turns int.class into Integer.class so cast accepts the boxed value
            // Gson returns; any parse or cast error is swallowed and leaves result null.
            result = Primitives.wrap(clazz).cast(parser.fromJson(jsonString, (Type) clazz));
        } catch (Exception e) {
        }
        return result;
    }

    public String objectToJson(Object object) {
        return parser.toJson(object);
    }
}
