/*
 * Exercises Passport login for the Italian store through the app's own fragments: the start-up
 * module, the menu entry, the nickname step and the password recovery link. Account helpers type
 * credentials, report the fragment on screen and check alerts, while PaniniPassport.getInstance
 * gives the login state that the assertions read. setUp runs App.start and sets the locale before
 * every test.
 */
package auth.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.weltaren.collectors.R;
import com.weltaren.collectors.collectionSelector.CollectionSelector;
import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;

import auth.passport.login.PassportLoginFragment;
import auth.passport.login.UsernameRequestFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.App;
import support.Shop;

/** Passport log-in (Italian store): start-up Login button, the menu's "open.login", nickname, recovery. */
@RunWith(RobolectricTestRunner.class)
public class PassportLoginTest {

    @Before
    public void setUp() throws Exception {
        App.start();
        Shop.locale("IT", "it");
    }

    @Test
    public void wrongPasswordShowsTheErrorThenTheRightOneLogsInAndTheModuleIsShownOnce() {
        // Starting with the login button shows the Passport login fragment at once.
        CollectionSelector selector = Account.startWith(R.id.login_btn_login);
        assertTrue(Account.shown(selector) instanceof PassportLoginFragment);

        // A wrong password leaves the user logged out and shows the Italian error alert.
        Account.logIn(selector, "mario.rossi@example.com", "wrong");
        Account.alert("Email o password errate.");
        assertFalse(PaniniPassport.getInstance(selector).isLoggedIn());

        // The second try reuses the same form.
        Account.logIn(selector, "mario.rossi@example.com", "Password1");
        Account.alert("Accesso eseguito.");
        assertTrue(PaniniPassport.getInstance(selector).isLoggedIn());
        // The nickname on the user comes from the server's data after login.
        assertEquals("mario", PaniniPassport.getInstance(selector).user.nickname);
        // The module closes after success; shown returns null once no login fragment is on screen.
        assertTrue(App.waitFor(() -> Account.shown(selector) == null, 2000));

        // Back on the screen later: the start-up module is not shown again.
        Account.selector.pause().resume();
        // Waiting for collectionList and the loader shows that the resume has finished loading
        // before the module is checked to have stayed hidden.
        assertTrue(App.waitFor(() -> selector.collectionList != null && !selector.findViewById(R.id.collection_spinning_loader).isShown(), 10000));
        assertNull(Account.shown(selector));
    }

    @Test
    public void userWithoutNicknameIsAskedForOneThenLoggedIn() {
        CollectionSelector selector = Account.startWith(R.id.login_btn_login);
        Account.logIn(selector, "giulia.verdi@example.com", "Password1");
        // A user without a nickname gets UsernameRequestFragment after the password is accepted,
        // before being logged in.
        assertTrue(App.waitFor(() -> Account.shown(selector) instanceof UsernameRequestFragment, 10000));

        // A nickname already in use is refused with an alert, and the fragment stays.
        Account.type(selector, R.id.nickname, "mario");
        selector.findViewById(R.id.ok).performClick();
        Account.alert("Questo nome utente è già in uso.");

        // With a free nickname the login completes and the nickname is stored on the user.
        Account.type(selector, R.id.nickname, "giulia");
        selector.findViewById(R.id.ok).performClick();
        Account.alert("Accesso eseguito.");
        assertEquals("giulia", PaniniPassport.getInstance(selector).user.nickname);
        assertTrue(PaniniPassport.getInstance(selector).isLoggedIn());
    }

    @Test
    public void menuLoginAndForgottenPasswordOpensTheRecoveryPage() {
        // App.launch starts without the login module, so login has to come from the menu.
        CollectionSelector selector = App.launch();
        assertNull(Account.shown(selector));
        selector.navigateTo("open.login");
        assertTrue(App.waitFor(() -> Account.shown(selector) instanceof PassportLoginFragment, 2000));

        // The forgotten-password link starts a browser VIEW intent rather than an in-app screen.
        selector.findViewById(R.id.password_forgotten).performClick();
        Intent browser = shadowOf(selector).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The recovery URL is the test backend's SSO base plus the language segment, which follows
        // the locale set in setUp.
        assertEquals(App.backend().url("paniniPassportSSO") + "/it/account/recovery", browser.getDataString());
    }
}
