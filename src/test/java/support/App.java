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

    private static Backend backend;

    public static Backend backend() {
        if (backend == null) {
            backend = new Backend();
            backend.start();
        }
        return backend;
    }

    /** Call from @Before: a fresh process state, pointed at the stand-in. */
    public static Backend start() throws Exception {
        reset();
        Backend b = backend();
        b.clearFailures();
        Context ctx = RuntimeEnvironment.getApplication();
        String version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        ctx.getCacheDir().mkdirs();
        File domains = new File(ctx.getCacheDir(), "custom_domains_android-" + version + ".json");
        try (FileOutputStream out = new FileOutputStream(domains)) {
            out.write(b.domainsJson().toString().getBytes(StandardCharsets.UTF_8));
        }
        DomainConfig.remoteUrl = b.start() + "/domains_android.json";
        return b;
    }

    /** Process-wide singletons of the app that a real process would start without. */
    public static void reset() {
        DomainConfig.instance = null;
        app.i18n.LanguageManager.instance = null;
        app.country.Countries.instance = null;
        app.stores.StoreAvailabilityCache.instance = null;
        com.weltaren.collectors.loginsystem.LoginFactory.instance = null;
        app.dialog.AlertDialogHelper.currentDialog = null;
        com.weltaren.collectors.MyApplication.launchPending = false;
        com.weltaren.collectors.MainActivity.shouldShowCollectionSelectorActivity = true;
        app.network.ApiClient.instance = null;
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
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
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(v instanceof Button ? "[" + t + "]" : t.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
