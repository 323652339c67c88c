package auth.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.weltaren.collectors.R;
import com.weltaren.collectors.collectionSelector.CollectionSelector;
import com.weltaren.collectors.splash.LoginActivity;
import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;

import auth.passport.login.PassportLoginFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.App;
import support.Shop;

/** Passport log-in from the start-up Login button (Italian store: Passport). */
@RunWith(RobolectricTestRunner.class)
public class PassportLoginTest {

    @Before
    public void setUp() throws Exception {
        App.start();
        Shop.locale("IT", "it");
    }

    /** LoginActivity's button -> MainActivity -> CollectionSelector, which shows the module once the stores are in. */
    static CollectionSelector startWith(int button) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(button).performClick();
        Activity main = Shop.next(login);
        long t0=System.currentTimeMillis();
        CollectionSelector selector = (CollectionSelector) Shop.next(main);
        System.out.println("T next " + (System.currentTimeMillis()-t0));
        assertTrue("the collection list never loaded", App.waitFor(() -> selector.collectionList != null, 15000));
        System.out.println("T loaded " + (System.currentTimeMillis()-t0));
        System.out.println("DECOR " + selector.getWindow().getDecorView().getVisibility()+" "+selector.findViewById(R.id.send));
        return selector;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void wrongPasswordShowsTheErrorThenTheRightOneLogsIn() {
        CollectionSelector selector = startWith(R.id.login_btn_login);
        assertTrue(App.waitFor(() -> selector.getSupportFragmentManager().I(null) != null || selector.findViewById(R.id.send) != null, 5000));

        type(selector, R.id.name, "mario.rossi@example.com");
        type(selector, R.id.password, "wrong");
        selector.findViewById(R.id.send).performClick();
        assertTrue(App.waitFor(() -> "Email o password errate.".equals(Shop.dialog()), 10000));
        Shop.press(android.content.DialogInterface.BUTTON_POSITIVE);

        type(selector, R.id.password, "Password1");
        selector.findViewById(R.id.send).performClick();
        assertTrue(App.waitFor(() -> "Accesso eseguito.".equals(Shop.dialog()), 10000));
        assertTrue(PaniniPassport.getInstance(selector).isLoggedIn());
        System.out.println("TEXTS " + App.screenTexts(selector));
    }
}
