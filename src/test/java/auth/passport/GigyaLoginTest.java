/*
 * Checks that the British store hands login to GigyaAuthService, and that a finished screen-set
 * login flows into the menu header, the profile entry and logout. The Gigya instance records the
 * screen set the app asked for; the test reads it, then completes that login itself with a
 * hand-built account and session. The login state lives in GigyaAuthService.getInstance() and
 * LoginFactory, and the steps run in order: login, resume, profile, logout.
 */
package auth.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.gigya.android.sdk.Gigya;
import com.gigya.android.sdk.account.models.GigyaAccount;
import com.gigya.android.sdk.account.models.Profile;
import com.gigya.android.sdk.session.SessionInfo;
import com.weltaren.collectors.R;
import com.weltaren.collectors.collectionSelector.CollectionSelector;
import com.weltaren.collectors.loginsystem.LoginFactory;

import auth.gigya.GigyaAuthService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.App;
import support.Shop;

/** The British store logs in through Gigya's screen sets (GigyaAuthService), not Passport. */
@RunWith(RobolectricTestRunner.class)
public class GigyaLoginTest {

    @Before
    public void setUp() throws Exception {
        App.start();
        Shop.locale("GB", "en");
    }

    @Test
    public void screenSetLoginGivesTheAccountToTheMenuProfileAndLogout() {
        // Pressing login at start-up asks Gigya for its login screen set instead of showing a
        // Passport fragment.
        CollectionSelector selector = Account.startWith(R.id.login_btn_login);
        Gigya<GigyaAccount> gigya = Gigya.getInstance(GigyaAccount.class);
        assertEquals("Store-RegistrationLogin", gigya.getPendingScreenSet());
        assertEquals("gigya-login-screen", gigya.getPendingScreenSetParams().get("startScreen"));
        // LoginFactory picks GigyaAuthService for this store, and the service stays logged out
        // until the screen set completes.
        assertTrue(LoginFactory.getInstance().getLoginHandler() instanceof GigyaAuthService);
        assertFalse(GigyaAuthService.getInstance().isLoggedIn());

        // The menu header later joins this profile's first and last names with a space.
        Profile profile = new Profile();
        profile.setFirstName("Jane");
        profile.setLastName("Smith");
        profile.setEmail("jane.smith@example.com");
        profile.setBirthDay(12);
        profile.setBirthMonth(7);
        profile.setBirthYear(1993);
        GigyaAccount account = new GigyaAccount();
        account.setUID("uid-jane");
        account.setProfile(profile);
        // Completing the pending screen set with this account and session is what logs the service
        // in.
        gigya.completeScreenSetLogin(account, new SessionInfo("secret", "token"));
        assertTrue(GigyaAuthService.getInstance().isLoggedIn());

        // Back on the screen, the menu shows the account Gigya returns.
        Account.selector.pause().resume();
        TextView name = selector.findViewById(R.id.menu_header_logged_profile_text);
        // The header text is filled after the resume reloads the account, so it is polled.
        assertTrue(App.waitFor(() -> name.getText().toString().equals("Jane Smith"), 10000));
        assertEquals(View.VISIBLE, selector.findViewById(R.id.logged_header).getVisibility());

        selector.navigateTo("open.profile");
        // On this store the profile entry opens Gigya's profile screen set instead of a Passport
        // activity.
        assertEquals("Store-ProfileUpdate", gigya.getPendingScreenSet());

        selector.navigateTo("open.logout");
        // Logout takes effect at once; no wait comes before the service and the guest header are
        // checked.
        assertFalse(GigyaAuthService.getInstance().isLoggedIn());
        assertEquals(View.VISIBLE, selector.findViewById(R.id.guest_header).getVisibility());
    }
}
