/*
 * Shared steps of the collection-screen tests. open starts it25 through App and waits until the
 * dashboard is shown. own marks stickers as owned and saves, and collection returns the Collection
 * held by MyApplication. later advances Robolectric's main looper clock, while next and shared
 * read intents the activity started. next takes the next intent from Robolectric's queue, so each
 * started screen can be read only once.
 */
package com.weltaren.collectors.collection;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.weltaren.collectors.MyApplication;
import com.weltaren.common.data.Collection;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import m.a.c_2;
import support.App;

/** Shared steps of the collection-screen tests: open it25 from the start, set counts, follow intents. */
final class Screens {

    /** it25 opened from the app's start, its dashboard shown. */
    static CollectionActivity open() {
        CollectionActivity a = App.openCollection("it25");
        // The dashboard counts as shown once the BadgesFragment tag is present, with up to 1000 ms
        // allowed.
        App.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("BadgesFragment") != null, 1000);
        // An extra 300 ms lets posted work and animations after the first frame settle before a
        // test starts.
        later(300);
        return a;
    }

    /** Lets the fake clock run (posted delays, animations). */
    static void later(long ms) {
        // Only the main looper's fake time moves; work on other threads is not waited for here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Collection collection(Activity a) {
        return ((MyApplication) a.getApplication()).collection;
    }

    /** Gives the first n missing stickers one copy, as scans do, and saves. */
    static void own(Collection c, int n) {
        // Copies c.missing first, so the n stickers are picked from a fixed list; n larger than
        // the number missing throws IndexOutOfBoundsException.
        List<c_2> missing = new ArrayList<>(c.missing);
        for (int i = 0; i < n; i++) c.getMetadata(missing.get(i)).count = 1;
        // Counts are only set in memory by the loop; this single save makes them persistent.
        c.saveMetadata();
    }

    /** The screen the activity asked for last (the Intent), or null. */
    static Intent next(Activity a) {
        // Robolectric removes the intent it returns, so calling again gives the following intent
        // or null.
        return shadowOf(a).getNextStartedActivity();
    }

    /** The intent inside a chooser. */
    static Intent shared(Activity a) {
        Intent chooser = next(a);
        // Returns null when nothing was started or the next intent is not a chooser, and that
        // intent is consumed either way.
        if (chooser == null || !Intent.ACTION_CHOOSER.equals(chooser.getAction())) return null;
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private Screens() {}
}
