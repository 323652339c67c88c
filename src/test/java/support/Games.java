/*
 * Wraps steps the game, scanner and ranking tests repeat. These are opening a collection up to its
 * dashboard via App.openCollection, reaching views inside BadgesFragment, and reading the
 * Collection held by MyApplication. They also include inspecting what UnityPlayer and
 * FirebaseAnalytics recorded. App.reset clears the UnityPlayer record between tests, so sent and
 * lastSent see only the current test's messages.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;
import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.collection.CollectionActivity;
import com.weltaren.common.data.Collection;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Shared steps of the game, scanner and ranking tests: the dashboard, the game bridge, analytics. */
public final class Games {

    /** The collection opened from the app's start, its dashboard (BadgesFragment) shown. */
    public static CollectionActivity open(String id) {
        CollectionActivity a = App.openCollection(id);
        // Waits up to 2 seconds for the fragment without checking the result. later(300) then runs
        // posted delays so the dashboard has settled.
        App.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("BadgesFragment") != null, 2000);
        later(300);
        return a;
    }

    /** A button of the dashboard's own view. */
    public static View badgesButton(CollectionActivity a, int id) {
        // Searches the fragment's own view, not the activity's, so the id resolves inside the
        // dashboard.
        return a.getSupportFragmentManager().findFragmentByTag("BadgesFragment").getView().findViewById(id);
    }

    public static Collection collection(android.app.Activity a) {
        return ((MyApplication) a.getApplication()).collection;
    }

    /** Lets the fake clock run (posted delays). */
    public static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The names of the messages sent to the game, oldest first, as "method(arg)". */
    public static List<String> sent() {
        List<String> out = new ArrayList<>();
        for (UnityPlayer.Message m : UnityPlayer.getSentMessages()) out.add(m.methodName + "(" + m.message + ")");
        return out;
    }

    /** The argument of the last message of that name sent to the game, or null. */
    public static String lastSent(String method) {
        String arg = null;
        // Every message is scanned and each match overwrites arg, so the newest one wins.
        for (UnityPlayer.Message m : UnityPlayer.getSentMessages()) if (m.methodName.equals(method)) arg = m.message;
        return arg;
    }

    /** A parameter of the last analytics event of that name, or null. */
    public static String lastEvent(String name, String key) {
        List<FirebaseAnalytics.LoggedEvent> events = FirebaseAnalytics.getInstance(null).getLoggedEvents();
        // Walks from the newest event back and returns the key's value from the first event with
        // that name.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).name.equals(name)) return events.get(i).params.getString(key);
        }
        return null;
    }

    /**
     * Private constructor: the class only offers static helpers.
     */
    private Games() {}
}
