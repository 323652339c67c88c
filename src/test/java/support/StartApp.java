/*
 * Runs the app once as a JUnit test: it starts the backend through App.start, resolves the
 * launcher activity from the manifest and drives it through setup(). After a 500 ms pause it
 * prints the Application and activity class names and each screen text, and fails if the screen
 * shows no text. When the system property start.keep is true, it then blocks so the app keeps
 * running.
 */
package support;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start command (README): starts the backend stand-in, lets Robolectric create the
 * Application that the manifest names, starts the activity that answers the manifest's
 * MAIN/LAUNCHER intent, and prints what the screen shows. With -Dstart.keep=true (a terminal) it
 * keeps the app running until stopped; otherwise it exits. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        App.start();
        // getLaunchIntentForPackage gives null when no activity answers MAIN/LAUNCHER, and the
        // next line then fails.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        App.waitFor(() -> false, 500);
        System.out.println("== " + RuntimeEnvironment.getApplication().getClass().getName() + " started " + launcher.getName()
                + " (backend stand-in at " + App.backend().start() + ")");
        for (String text : App.screenTexts(activity)) System.out.println("   " + text);
        // Fails the run when the launched screen shows no text at all.
        assertFalse(App.screenTexts(activity).isEmpty());
        if (Boolean.getBoolean("start.keep")) {
            System.out.println("== running; press Ctrl-C to stop");
            // A condition that never holds with a very large timeout keeps this thread waiting
            // until the process is stopped.
            App.waitFor(() -> false, Long.MAX_VALUE / 2);
        }
    }
}
