/*
 * Provides test helpers that drive the app's screens under Robolectric. locale writes the country
 * and language settings and drops two cached singletons so they are rebuilt from the new values.
 * loadStores asks StoreAvailabilityCache for the store list and blocks until its callback answers.
 * ready chains App.start, locale and loadStores in that order. The remaining helpers open screens,
 * follow started activities, wait for or click on visible text, read and press the latest
 * AlertDialog, and park the ApiClient worker so a test can act before a reply arrives. Most steps
 * then pause briefly through App.waitFor so posted work can run.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import app.domains.DomainConfig;
import app.network.ApiClient;
import app.stores.StoreAvailabilityCache;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.robolectric.RuntimeEnvironment;

/**
 * Test support for the store and checkout areas: the country and language a user picked in the
 * settings, and the store list loaded as the start screen loads it (ConfigLoadCallback).
 */
public final class Shop {

    /** The settings' country and language, read by Countries and LanguageManager when created. */
    public static void locale(String country, String language) {
        // commit() writes synchronously, so the values are stored before the singletons below are
        // dropped and rebuilt.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("preferredLocation", country).putString("preferredLanguage", language).commit();
        // Setting these instance fields to null discards the existing objects, so the next ones
        // are built from the preferences just written.
        app.country.Countries.instance = null;
        app.i18n.LanguageManager.instance = null;
    }

    /** fetchStores from the "stores" domain; the map the callback got (null if it got null). */
    public static Map<String, m.a.c_2> loadStores() {
        // Slot 0 holds the map and slot 1 records that the callback ran. The separate flag tells
        // "answered with null" apart from "not answered yet". An array is used because the
        // anonymous class can only capture effectively final variables.
        final Object[] got = {null, Boolean.FALSE};
        StoreAvailabilityCache.getInstance().fetchStores(DomainConfig.getInstance().getDomain("stores"),
                new StoreAvailabilityCache.StoresCallback() {
                    @Override
                    public void onLoaded(Map<String, m.a.c_2> stores) {
                        got[0] = stores;
                        got[1] = Boolean.TRUE;
                    }
                });
        // Polls for up to 10000 ms. If the callback never fires, the test fails here rather than
        // returning null.
        if (!App.waitFor(() -> got[1] == Boolean.TRUE, 10000)) throw new AssertionError("store list never answered");
        @SuppressWarnings("unchecked") Map<String, m.a.c_2> stores = (Map<String, m.a.c_2>) got[0];
        return stores;
    }

    /** Country, language and store list as the start screen leaves them. */
    public static void ready(String country, String language) throws Exception {
        App.start();
        locale(country, language);
        // A null answer from the callback counts as a failure here, although loadStores itself
        // returns it.
        if (loadStores() == null) throw new AssertionError("no store list");
    }

    /** Starts the screen the way the app's intent names it and runs it through onResume. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass overwrites any component already in the intent, so the given class is the one
        // launched. setup() runs create, start, postCreate, resume and visible.
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen the activity started next, opened itself (null if none). */
    public static Activity next(Activity from) {
        // Robolectric removes the intent it returns from the queue, so a second call gives the
        // activity started after this one, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) return null;
        try {
            // The intent must name a component. Its class is loaded by name, and asSubclass throws
            // ClassCastException if that class is not an Activity.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the screen shows a text containing the given one. */
    public static boolean shows(Activity activity, String text) {
        return App.waitFor(() -> {
            // This is a substring match against every text App.screenTexts reports. For example,
            // "Total" matches "Total: 3 items".
            for (String t : App.screenTexts(activity)) if (t.contains(text)) return true;
            return false;
        }, 10000);
    }

    /** Clicks the visible view showing exactly this text, or its nearest clickable ancestor. */
    public static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no \"" + text + "\" on " + App.screenTexts(activity));
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        // The condition never holds, so this always waits the full 50 ms, giving the click's
        // posted work time to run.
        App.waitFor(() -> false, 50);
    }

    private static View find(View v, String text) {
        // A view that is not VISIBLE hides its whole subtree. The search is depth-first and
        // returns the first match in child order.
        if (v.getVisibility() != View.VISIBLE) return null;
        // The match is exact and case-sensitive: "Pay" does not match "Pay now".
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The message of the dialog shown last (null when none is showing). */
    public static String dialog() {
        App.waitFor(() -> false, 50);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog counts as none. A showing dialog without a message gives "" rather
        // than null.
        if (dialog == null || !dialog.isShowing()) return null;
        CharSequence message = shadowOf(dialog).getMessage();
        return message == null ? "" : message.toString();
    }

    /** Presses a button of the dialog shown last and dismisses nothing else. */
    public static void press(int which) {
        // which is one of the AlertDialog button constants, such as
        // DialogInterface.BUTTON_POSITIVE. This expects a dialog to have been shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        App.waitFor(() -> false, 50);
    }

    /** Holds the app's network thread until the returned latch counts down, so the user acts before the reply. */
    public static CountDownLatch holdNetwork() {
        CountDownLatch network = new CountDownLatch(1);
        // The submitted task blocks the worker thread it runs on until countDown(). An interrupt
        // also ends the wait, and it is swallowed.
        ApiClient.getInstance().worker.execute(() -> { try { network.await(); } catch (InterruptedException e) { } });
        return network;
    }
}
