/*
 * Holds the plumbing every screen test shares. start() must run in @Before before any app code. It
 * clears static state, replaces the Backend and writes the domains file, so DomainConfig resolves
 * the backend's domains. launch() and openCollection() drive real screens through started(), which
 * builds the activity named by the next Intent an activity started. They wait through waitFor(),
 * which idles the paused main looper in 20 ms steps until a condition holds. screenTexts()
 * flattens the visible text of a screen for assertions.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.domains.DomainConfig;
import backend.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Test support: one backend stand-in per test JVM, the app pointed at it the way a setting does
 * (the domains cache file DomainConfig reads before its bundled asset, and the refresh URL), the
 * app's process-wide singletons reset between tests, and waiting on the paused main looper.
 */
public final class App {

    /**
     * Lives for the whole JVM: backend() only creates and starts it when none exists, while
     * start() stops and replaces it.
     */
    private static Backend backend;

    public static Backend backend() {
        if (backend == null) {
            backend = new Backend();
            backend.start();
        }
        return backend;
    }

    /** Call from @Before: a fresh process state, pointed at a fresh stand-in. */
    public static Backend start() throws Exception {
        reset();
        // A fresh stand-in per test: users, tokens, carts and counts do not carry over.
        if (backend != null) backend.stop();
        backend = null;
        Backend b = backend();
        Context ctx = RuntimeEnvironment.getApplication();
        String version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        ctx.getCacheDir().mkdirs();
        // The name carries the installed versionName, so the file lands where DomainConfig looks
        // for this build. The cache directory is created first in case it does not exist yet.
        File domains = new File(ctx.getCacheDir(), "custom_domains_android-" + version + ".json");
        try (FileOutputStream out = new FileOutputStream(domains)) {
            out.write(b.domainsJson().toString().getBytes(StandardCharsets.UTF_8));
        }
        // The refresh URL is the value b.start() returns with /domains_android.json appended.
        DomainConfig.remoteUrl = b.start() + "/domains_android.json";
        return b;
    }

    /** Process-wide singletons of the app that a real process would start without. */
    public static void reset() {
        DomainConfig.instance = null;
        app.i18n.LanguageManager.instance = null;
        app.country.Countries.instance = null;
        app.config.CustomOptions.instance = null;
        app.stores.StoreAvailabilityCache.instance = null;
        com.weltaren.collectors.loginsystem.LoginFactory.instance = null;
        com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport.instance = null;
        auth.gigya.GigyaAuthService.instance = null;
        // This library singleton keeps its instance in a private static field, so it is cleared by
        // reflection. A missing field fails the test with IllegalStateException instead of
        // carrying old state over.
        try { java.lang.reflect.Field gigya = com.gigya.android.sdk.Gigya.class.getDeclaredField("instance"); gigya.setAccessible(true); gigya.set(null, null); } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
        app.dialog.AlertDialogHelper.currentDialog = null;
        com.weltaren.collectors.MyApplication.launchPending = false;
        // Same reflective clearing for LocalBroadcastManager's private sInstance, so receivers
        // registered in one test do not hear the next.
        try { java.lang.reflect.Field lbm = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("sInstance"); lbm.setAccessible(true); lbm.set(null, null); } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
        com.weltaren.collectors.MainActivity.shouldShowCollectionSelectorActivity = true;
        app.network.ApiClient.instance = null;
        com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices.instance = null;
        app.swap.handler.SwapFlowHandler.instance = null;
        // Resolved by name and called by reflection; a missing class or reset method fails with
        // IllegalStateException.
        try { Class.forName("backend.CeloManca").getMethod("reset").invoke(null); } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
        app.unity.UnityActivity.unityPlayer = null;
        // Clears the recorded game messages so Games.sent and lastSent see only the current
        // test's.
        com.unity3d.player.UnityPlayer.clearSentMessages();
        app.analytics.AnalyticsTracker.extraParams.clear(); app.analytics.AnalyticsTracker.currentScreen = null;
    }

    /**
     * Starts the app as the launcher does (LoginActivity), taps Skip, follows MainActivity's routing
     * (geo-IP, or the stored country) to CollectionSelector and waits until its list has loaded.
     */
    public static com.weltaren.collectors.collectionSelector.CollectionSelector launch() {
        Context ctx = RuntimeEnvironment.getApplication();
        android.content.Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Activity login = org.robolectric.Robolectric.buildActivity(com.weltaren.collectors.splash.LoginActivity.class, intent).setup().get();
        login.findViewById(com.weltaren.collectors.R.id.login_btn_skip).performClick();
        Activity main = started(login);
        // A one-element array lets the lambda store what it found, since a captured local cannot
        // be assigned.
        Activity[] selector = new Activity[1];
        // started(main) consumes MainActivity's next started intent, so the wait ends on the first
        // activity it starts. The cast below fails if that is not CollectionSelector.
        if (!waitFor(() -> (selector[0] = started(main)) != null, 30000)) {
            throw new AssertionError("MainActivity did not route to CollectionSelector");
        }
        com.weltaren.collectors.collectionSelector.CollectionSelector s =
                (com.weltaren.collectors.collectionSelector.CollectionSelector) selector[0];
        // pagerAdapter is set only once the collection list has loaded.
        if (!waitFor(() -> s.pagerAdapter != null, 30000)) throw new AssertionError("collection list not loaded");
        return s;
    }

    /**
     * From launch(): taps the download button of the collection's row, waits for the download and
     * returns the CollectionActivity the app opens, after the posted navigateTo("open.badges").
     */
    public static com.weltaren.collectors.collection.CollectionActivity openCollection(String id) {
        com.weltaren.collectors.collectionSelector.CollectionSelector s = launch();
        android.widget.ListView list = s.listView;
        int pos = -1;
        for (int i = 0; i < s.pagerAdapter.getCount(); i++) {
            // Every row is checked, so if ids repeat the last match wins.
            if (id.equals(((m.a.c_2) s.pagerAdapter.getItem(i)).t("id"))) pos = i;
        }
        if (pos < 0) throw new AssertionError("no collection " + id + " in the list");
        // The on-screen row is used when it is laid out. Otherwise the adapter builds a detached
        // row, and clicking its button still runs the listener.
        View row = list.getChildAt(pos - list.getFirstVisiblePosition());
        if (row == null) row = s.pagerAdapter.getView(pos, null, list);
        row.findViewById(com.weltaren.collectors.R.id.collection_item_title_ico_download).performClick();
        Activity[] opened = new Activity[1];
        if (!waitFor(() -> (opened[0] = started(s)) != null, 60000)) throw new AssertionError("collection " + id + " not opened");
        com.weltaren.collectors.collection.CollectionActivity collection = (com.weltaren.collectors.collection.CollectionActivity) opened[0];
        // Runs 250 ms of posted delays so the navigateTo posted after opening has run before
        // currentScreen is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
        if (!"open.badges".equals(collection.currentScreen)) throw new AssertionError("badges not opened");
        return collection;
    }

    /**
     * The activity that `from` started last, built and set up as the system would; null if none.
     * Its request code, if wanted, is shadowOf(from).peekNextStartedActivityForResult() before.
     */
    public static Activity started(Activity from) {
        android.content.Intent started = shadowOf(from).getNextStartedActivity();
        if (started == null) return null;
        // When the same intent was also started for result, it is popped from that queue too, so a
        // later peek does not see a stale entry. That is why the request code must be read before
        // calling this.
        org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(from).peekNextStartedActivityForResult();
        if (forResult != null && forResult.intent.filterEquals(started)) shadowOf(from).getNextStartedActivityForResult();
        try {
            // The class comes from the intent's explicit component; an unknown class name becomes
            // an AssertionError.
            Class<? extends Activity> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            return org.robolectric.Robolectric.buildActivity(cls, started).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Each round drains the main looper before checking, so the condition is tested at
            // least once even with millis 0. The time limit is checked only after a failed check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                // The 20 ms pause gives worker threads time to post results before the next drain.
                // An interrupt ends the wait with false.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** The visible texts of a screen, buttons as [text], in layout order. */
    public static List<String> screenTexts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Button is a TextView too, so it is collected here and marked with brackets; empty
            // texts are dropped.
            if (t != null && t.length() > 0) out.add(v instanceof Button ? "[" + t + "]" : t.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children are visited depth-first in child order, which gives the layout order.
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
