/*
 * Walks the Passport registration form from the start-up Register button: field errors, the
 * month-year birth date picker, the recap screen, and a failed request with the server stopped.
 * The form is driven with Account.type and with clicks on the CollectionSelector that hosts the
 * fragments, and results are polled with App.waitFor because replies arrive asynchronously. The
 * static pickers helper is also used by ConsentAndProfileTest to reach the date dialog's wheels.
 */
package auth.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.weltaren.collectors.R;
import com.weltaren.collectors.collectionSelector.CollectionSelector;
import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;

import app.passport.registration.RegistrationFragment2;
import app.passport.registration.RegistrationRecapFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import support.App;
import support.Shop;

/** Passport registration from the start-up Register button (Italian store). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SingleLinkMovementMethod.class)
public class RegistrationTest {

    @Before
    public void setUp() throws Exception {
        App.start();
        Shop.locale("IT", "it");
    }

    /**
     * Reads text from a view inside the fragment hosted by the selector.
     */
    static String text(CollectionSelector s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    @Test
    public void fieldErrorsShowOnTheirFieldsThenTheRecap() {
        // The register button shows RegistrationFragment2 directly.
        CollectionSelector selector = Account.startWith(R.id.login_btn_register);
        assertTrue(Account.shown(selector) instanceof RegistrationFragment2);
        // Consent texts from the labels endpoint, in the app's language.
        assertTrue(App.waitFor(() -> text(selector, R.id.consent_comm_description).equals("Acconsento a ricevere comunicazioni"), 10000));

        Account.type(selector, R.id.email, "luca.neri@example.com");
        Account.type(selector, R.id.username, "luca");
        Account.type(selector, R.id.password, "Password2");
        Account.type(selector, R.id.password_repeat, "Password3");
        Account.type(selector, R.id.name, "Luca");
        Account.type(selector, R.id.surname, "Neri");
        // Mismatched passwords and no birth date give field errors, while the email and town
        // errors stay empty, so each error lands only on its own field.
        selector.findViewById(R.id.register).performClick();
        assertTrue(App.waitFor(() -> text(selector, R.id.password_repeat_error).equals("Passwords do not match"), 10000));
        assertTrue(selector.findViewById(R.id.password_repeat_error).isShown());
        assertEquals("Birthday is required", text(selector, R.id.birthdate_error));
        assertEquals("", text(selector, R.id.email_error));
        assertEquals("", text(selector, R.id.town_error));

        // Correcting the repeated password, choosing a gender and picking a date removes the
        // blocking errors.
        Account.type(selector, R.id.password_repeat, "Password2");
        ((android.widget.RadioButton) selector.findViewById(R.id.radio_male)).setChecked(true);
        // Birth date through the month/year picker.
        selector.findViewById(R.id.date_of_birth_placeholder).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        pickers(picker.getWindow().getDecorView(), wheels);
        // Month wheel value 4 shows as 5, the same zero-based month as on the profile screen.
        wheels.get(0).setValue(4);
        wheels.get(1).setValue(1995);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(App.waitFor(() -> text(selector, R.id.date_of_birth_placeholder).equals("5-1995"), 2000));

        selector.findViewById(R.id.register).performClick();
        // A successful registration replaces the form with the recap fragment.
        assertTrue(App.waitFor(() -> Account.shown(selector) instanceof RegistrationRecapFragment, 10000));
        assertEquals("luca.neri@example.com", text(selector, R.id.registered_email));
        // The user info loaded from storage holds the new e-mail, so registration stored the user.
        assertEquals("luca.neri@example.com", PaniniPassport.getInstance(selector).loadUserInfo().email);

        selector.findViewById(R.id.ok).performClick();
        // OK on the recap finishes the selector.
        assertTrue(selector.isFinishing());
    }

    /** Registering when the service cannot be reached: the failure (no reply body) hides the loader, the form stays. */
    @Test
    public void registrationWithoutConnectionKeepsTheForm() {
        CollectionSelector selector = Account.startWith(R.id.login_btn_register);
        // The form is kept so that its view can be checked after the failure.
        RegistrationFragment2 form = (RegistrationFragment2) Account.shown(selector);
        Account.type(selector, R.id.email, "luca.neri@example.com");
        Account.type(selector, R.id.password, "Password2");
        Account.type(selector, R.id.password_repeat, "Password2");
        // Stopping the backend makes the register request fail without a reply.
        App.backend().stop();
        selector.findViewById(R.id.register).performClick();
        // loopj retries a refused connection a few times before it reports the failure.
        assertTrue(App.waitFor(() -> form.getView().findViewById(R.id.net_loader).getVisibility() == View.GONE, 20000));
        // After the failure the form fragment is still the one shown.
        assertTrue(Account.shown(selector) instanceof RegistrationFragment2);
    }

    /**
     * Collects every NumberPicker under v depth first and in child order, so the wheels keep their
     * layout order; a view that is neither a picker nor a group adds nothing.
     */
    static void pickers(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) pickers(((ViewGroup) v).getChildAt(i), out);
    }
}
