/*
 * Helpers for the account tests. startWith goes from a LoginActivity button through MainActivity
 * to CollectionSelector, logIn and alert fill in the Passport form and dismiss its alerts, and
 * loggedIn chains them into a ready, logged-in selector. startWith keeps the selector's controller
 * in a static field so tests can drive its lifecycle afterwards; each call overwrites it.
 */
package auth.passport;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.weltaren.collectors.R;
import com.weltaren.collectors.collectionSelector.CollectionSelector;
import com.weltaren.collectors.splash.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import support.App;
import support.Shop;

/** Test support for the account area: the start-up buttons, the login form and its alerts. */
final class Account {

    /** The selector startWith opened, to pause and resume it. */
    static ActivityController<CollectionSelector> selector;

    /** LoginActivity's button -> MainActivity -> CollectionSelector, once its list has loaded. */
    static CollectionSelector startWith(int button) {
        // setup runs create, start and resume, so the button can be clicked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(button).performClick();
        Activity main = App.started(login);
        Intent[] next = new Intent[1];
        // The intent MainActivity starts is polled for up to 10000 ms and kept for the next step.
        assertTrue("MainActivity did not route", App.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null, 10000));
        // Building from that intent passes its extras on to the selector.
        selector = Robolectric.buildActivity(CollectionSelector.class, next[0]).setup();
        CollectionSelector s = selector.get();
        // A non-null pagerAdapter is the sign that the collection list has loaded.
        assertTrue("the collection list never loaded", App.waitFor(() -> s.pagerAdapter != null, 15000));
        return s;
    }

    /** The fragment shown in the selector's fragment container (null if none). */
    static Fragment shown(Activity activity) {
        // The activity must be a BaseFragmentActivity, or the cast throws.
        return ((com.weltaren.collectors.BaseFragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Fills the login form and sends it. */
    static void logIn(Activity activity, String email, String password) {
        type(activity, R.id.name, email);
        type(activity, R.id.password, password);
        activity.findViewById(R.id.send).performClick();
    }

    /** Waits for an alert with this message and closes it with its OK button. */
    static void alert(String message) {
        // The failure message includes the dialog currently showing, so a mismatch can be read
        // straight from the report.
        assertTrue("no alert \"" + message + "\" (showing: " + Shop.dialog() + ")",
                App.waitFor(() -> message.equals(Shop.dialog()), 10000));
        Shop.press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Logs mario in from the start-up Login button and closes the success alert. */
    static CollectionSelector loggedIn(String email) {
        // Starts from the Login button so the login form is shown in the selector.
        CollectionSelector selector = startWith(R.id.login_btn_login);
        logIn(selector, email, "Password1");
        alert("Accesso eseguito.");
        return selector;
    }
}
