/*
 * Tests how a stored Passport session survives app restarts and how logout clears it, for the
 * Italian store. expiredSession logs in with a two-second token and waits until the stored user
 * reports expiry. restart then simulates a new process and waits until PaniniPassport is logged in
 * again, so each refresh test calls the two in that order. Login state is read from the
 * PaniniPassport singleton and from the "PaniniPassport" shared preferences, which logout must
 * empty.
 */
package auth.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.weltaren.collectors.R;
import com.weltaren.collectors.collectionSelector.CollectionSelector;
import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;
import com.weltaren.icalciatori.fragments.login.panini_passport.beans.UserBean;
import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;
import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.beans.CeloMancaUserLogin;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.App;
import support.Shop;

/** A Passport session across starts of the app, and logging out from the menu (Italian store). */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Before
    public void setUp() throws Exception {
        App.start();
        Shop.locale("IT", "it");
    }

    /** Logs in with a short-lived token and waits until the stored session has expired. */
    static UserBean expiredSession() {
        // The short lifetime applies only to the login below; finally restores 3600 even if login
        // fails, so later logins get normal tokens.
        App.backend().setTokenLifetime(2);
        try {
            Account.loggedIn("mario.rossi@example.com");
        } finally {
            App.backend().setTokenLifetime(3600);
        }
        // The singleton is fetched with the application context, the instance the login filled.
        UserBean user = PaniniPassport.getInstance(RuntimeEnvironment.getApplication()).user;
        // Waits past the two-second lifetime, with 5000 ms leaving room for delays.
        assertTrue(App.waitFor(user::isExpired, 5000));
        return user;
    }

    /** A new start of the app (a new process: fresh singletons, same stored preferences). */
    static PaniniPassport restart() {
        // Singletons are dropped but preferences kept, so launch has to restore the session from
        // storage.
        App.reset();
        App.launch();
        PaniniPassport passport = PaniniPassport.getInstance(RuntimeEnvironment.getApplication());
        // The login on start is asynchronous, so it is polled.
        assertTrue("not logged in again", App.waitFor(passport::isLoggedIn, 10000));
        return passport;
    }

    @Test
    public void expiredTokenIsRefreshedOnTheNextStart() {
        UserBean before = expiredSession();
        PaniniPassport passport = restart();
        // Both tokens change, so the start used the refresh token and stored the new pair.
        assertNotEquals(before.login.access_token, passport.user.login.access_token);
        assertNotEquals(before.login.refresh_token, passport.user.login.refresh_token);
    }

    @Test
    public void refusedRefreshTokenFallsBackToTheStoredCredentials() throws Exception {
        UserBean before = expiredSession();
        // The refresh token is used up elsewhere, so the server refuses it on the next start.
        HttpURLConnection c = (HttpURLConnection) new URL(App.backend().url("paniniPassportSSO") + "/oauth/v2/token").openConnection();
        // Posting the stored refresh token straight to the token endpoint spends it before the
        // restart.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("client_id=x&grant_type=refresh_token&refresh_token=" + before.login.refresh_token).getBytes(StandardCharsets.UTF_8));
        }
        // A 200 confirms the token was accepted here, so the app's own refresh with it comes after
        // its use.
        assertEquals(200, c.getResponseCode());

        // After the refused refresh, the app logs in again from stored credentials, so the e-mail
        // matches and the access token is new.
        PaniniPassport passport = restart();
        assertEquals("mario.rossi@example.com", passport.user.email);
        assertNotEquals(before.login.access_token, passport.user.login.access_token);
    }

    @Test
    public void logoutClearsTokenCeloMancaLoginAndRankingAndTheMenuShowsGuestEntries() {
        CollectionSelector selector = Account.loggedIn("mario.rossi@example.com");
        Context ctx = RuntimeEnvironment.getApplication();
        // The default "null" has length 4, as does a stored "null", so a longer value means a real
        // ranking was saved.
        assertTrue("ranking not stored", App.waitFor(() ->
                ctx.getSharedPreferences("PaniniPassport", 0).getString("GENERIC_RANKING_BEAN", "null").length() > 4, 10000));
        // A CeloManca login is saved so that logout can be seen to clear it.
        CeloMancaUserLogin cm = new CeloMancaUserLogin();
        cm.userid = "u1";
        cm.token = "t1";
        CeloMancaServices.getInstance(ctx).saveLogin(cm);

        // The checks follow logout without any wait.
        selector.navigateTo("open.logout");

        PaniniPassport passport = PaniniPassport.getInstance(ctx);
        assertNull(passport.user.login);
        assertFalse(passport.isLoggedIn());
        // loadUserInfo reads stored data, so this checks the preferences and not only the
        // in-memory user.
        assertNull(PaniniPassport.getInstance(ctx).loadUserInfo().login);
        assertNull(CeloMancaServices.getInstance(ctx).getUserLogin().token);
        // Logout leaves the string "null" under the key; with the empty default, a removed key
        // would fail this assert.
        assertEquals("null", ctx.getSharedPreferences("PaniniPassport", 0).getString("GENERIC_RANKING_BEAN", ""));
        assertEquals(View.VISIBLE, selector.findViewById(R.id.guest_header).getVisibility());
        assertEquals(View.GONE, selector.findViewById(R.id.logged_header).getVisibility());
    }
}
