// Stand-in for Unity's com.unity3d.player.UnityPlayer (the game engine view, not served by any
// registry): a plain black FrameLayout with no engine behind it. Messages sent to the game are kept
// (getSentMessages()). The game's calls into Java are made the way Unity makes them, by method name on
// the player object: once the player is resumed and attached to a window it calls its own
// unityIsReady() once, on the main looper, as the game does when its scene has loaded; a test sends any
// other game callback with UnityPlayer.sendGameCallback(method, arg).
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    /** One UnitySendMessage call: the game object, its method and the single string argument. */
    public static final class Message {
        public final String gameObject;
        public final String methodName;
        public final String message;

        Message(String gameObject, String methodName, String message) {
            this.gameObject = gameObject;
            this.methodName = methodName;
            this.message = message;
        }

        @Override
        public String toString() {
            return gameObject + "." + methodName + "(" + message + ")";
        }
    }

    public static Activity currentActivity;

    private static final List<Message> sentMessages = new ArrayList<>();
    private static UnityPlayer current;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean resumed;
    private boolean focused;
    private boolean readySent;

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        if (context instanceof Activity) currentActivity = (Activity) context;
        current = this;
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        synchronized (sentMessages) {
            sentMessages.add(new Message(gameObject, methodName, message));
        }
    }

    /** For tests: every message sent to the game so far, oldest first. */
    public static List<Message> getSentMessages() {
        synchronized (sentMessages) {
            return Collections.unmodifiableList(new ArrayList<>(sentMessages));
        }
    }

    public static void clearSentMessages() {
        synchronized (sentMessages) {
            sentMessages.clear();
        }
    }

    /**
     * For tests: the game calls the Java method of that name on the player, as Unity's
     * AndroidJavaObject.Call does; arg is its single String argument, or null for a method without one.
     */
    public static Object sendGameCallback(String method, String arg) {
        UnityPlayer player = current;
        if (player == null) throw new IllegalStateException("no UnityPlayer has been made");
        return player.callFromGame(method, arg);
    }

    private Object callFromGame(String method, String arg) {
        try {
            Method m;
            Object[] args;
            if (arg == null && hasMethod(method)) {
                m = getClass().getMethod(method);
                args = new Object[0];
            } else {
                m = getClass().getMethod(method, String.class);
                args = new Object[]{arg};
            }
            return m.invoke(this, args);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalArgumentException("the player has no public method " + method, e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        }
    }

    private boolean hasMethod(String method) {
        try {
            getClass().getMethod(method);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    public View getView() {
        return this;
    }

    public void resume() {
        resumed = true;
        signalReadyWhenRunning();
    }

    public void pause() {
        // Only the flag changes, since no game loop or rendering runs to be paused.
        resumed = false;
    }

    public void windowFocusChanged(boolean hasFocus) {
        focused = hasFocus;
    }

    /** For tests: the window focus last reported to the player. */
    public boolean hasGameFocus() {
        return focused;
    }

    public void configurationChanged(Configuration newConfig) {
        // Only this view's children hear of the change, while the engine's own handling of screen
        // size and orientation does not happen.
        dispatchConfigurationChanged(newConfig);
    }

    /** Without an engine the event goes to this view's own children; true when one of them used it. */
    public boolean injectEvent(InputEvent event) {
        if (event instanceof KeyEvent) return dispatchKeyEvent((KeyEvent) event);
        if (event instanceof MotionEvent) {
            MotionEvent motion = (MotionEvent) event;
            return motion.isFromSource(InputDevice.SOURCE_CLASS_POINTER)
                    ? dispatchTouchEvent(motion) : dispatchGenericMotionEvent(motion);
        }
        return false;
    }

    /** The engine holds no memory here, so there is nothing to release. */
    public void lowMemory() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        signalReadyWhenRunning();
    }

    /** The game reports its scene loaded once per player, after the player first runs in a window. */
    private void signalReadyWhenRunning() {
        if (readySent || !resumed || !isAttachedToWindow()) return;
        readySent = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (hasMethod("unityIsReady")) callFromGame("unityIsReady", null);
            }
        });
    }
}
