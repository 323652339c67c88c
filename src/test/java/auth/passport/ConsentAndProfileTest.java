/*
 * Drives the Passport consent screen and profile screen under Robolectric for the Italian store,
 * against the backend started by App.start. Each test logs in through Account, catches the Intent
 * that the CollectionSelector starts, builds the target activity from it, and polls the UI with
 * App.waitFor until server data arrives. openProfile is the shared route to a loaded
 * PassportProfileActivity, and text and loaded are small view probes the tests use throughout. The
 * SingleLinkMovementMethod shadow is listed because these screens render link texts.
 */
package auth.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weltaren.collectors.R;
import com.weltaren.collectors.collectionSelector.CollectionSelector;
import com.weltaren.collectors.loginsystem.panini_passport.profile.ConsentActivity;
import com.weltaren.collectors.loginsystem.panini_passport.profile.PassportProfileActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import support.App;
import support.Shop;

/** Consent after login and the profile screen ("open.profile") of a Passport user (Italian store). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SingleLinkMovementMethod.class)
public class ConsentAndProfileTest {

    @Before
    public void setUp() throws Exception {
        // The locale is set after App.start on every test, and the Italian texts expected below
        // depend on it.
        App.start();
        Shop.locale("IT", "it");
    }

    /**
     * Reads a TextView's current text as a String; an id naming a view that is not a TextView
     * fails the cast, and an id absent from the layout fails with a NullPointerException.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * isShown is false when the loader or any of its parents is not visible, so this checks what
     * the user sees; a dialog still open from Shop also counts as not loaded.
     */
    static boolean loaded(android.app.Activity a) {
        return !a.findViewById(R.id.collection_spinning_loader).isShown() && Shop.dialog() == null;
    }

    @Test
    public void userWithoutOptInsIsAskedAfterLoginAndSaveSendsThem() {
        // Account.loggedIn returns the selector after login; for this user the app is expected to
        // start ConsentActivity next.
        CollectionSelector selector = Account.loggedIn("anna.neri@example.com");
        Intent[] next = new Intent[1];
        // getNextStartedActivity pops the queued Intent, so the lambda stores it in the
        // one-element array to keep it for the asserts after the wait; polling is needed because
        // the consent check follows asynchronous replies.
        assertTrue("consent screen not opened", App.waitFor(() -> (next[0] = shadowOf(selector).getNextStartedActivity()) != null, 10000));
        assertEquals(ConsentActivity.class.getName(), next[0].getComponent().getClassName());

        // Building from the captured Intent gives the activity the same extras the app passed;
        // setup runs create, start and resume.
        ConsentActivity consent = Robolectric.buildActivity(ConsentActivity.class, next[0]).setup().get();
        // Waiting for the profiling label proves the consent texts have arrived in Italian before
        // the radio groups are read.
        assertTrue(App.waitFor(() -> text(consent, R.id.profile_consent_profiling_description).equals("Acconsento alla profilazione"), 10000));
        // Communication consent starts on decline; switching it to accept gives Save an opt-in to
        // send.
        assertEquals(R.id.profile_consent_comm_decline, ((RadioGroup) consent.findViewById(R.id.profile_consent_comm_radio)).getCheckedRadioButtonId());
        ((RadioGroup) consent.findViewById(R.id.profile_consent_comm_radio)).check(R.id.profile_consent_comm_accept);
        consent.findViewById(R.id.profile_save).performClick();
        // isFinishing is the signal that Save went through and the screen closed itself.
        assertTrue(App.waitFor(consent::isFinishing, 10000));

        // Back on the selector the opt-ins are there: the consent screen is not asked again.
        Account.selector.pause().resume();
        // Once the resumed selector hides its loader, an empty Intent queue means ConsentActivity
        // was not started again.
        assertTrue(App.waitFor(() -> !selector.findViewById(R.id.collection_spinning_loader).isShown(), 10000));
        assertNull(shadowOf(selector).getNextStartedActivity());
    }

    @Test
    public void profileLoadsEditsAndSavesWithTheBirthDatePicker() {
        CollectionSelector selector = Account.loggedIn("mario.rossi@example.com");
        // openProfile waits until the e-mail field is filled, so these reads see server values
        // rather than layout defaults.
        PassportProfileActivity profile = openProfile(selector);
        assertEquals("Mario", text(profile, R.id.tw_profile_edit_name));
        assertEquals("5-1990", text(profile, R.id.profile_date_of_birth_edit));
        assertEquals("Italia", text(profile, R.id.tw_profile_edit_country));
        assertEquals("Acconsento a ricevere comunicazioni", text(profile, R.id.profile_consent_comm_description));
        assertEquals(R.id.profile_consent_comm_accept, ((RadioGroup) profile.findViewById(R.id.profile_consent_comm_radio)).getCheckedRadioButtonId());

        ((EditText) profile.findViewById(R.id.tw_profile_edit_name)).setText("Marco");
        ((RadioGroup) profile.findViewById(R.id.profile_consent_profiling_radio)).check(R.id.profile_consent_profiling_decline);
        // The birth date button opens an AlertDialog holding NumberPicker wheels;
        // RegistrationTest.pickers collects them depth first, so index 0 is the month and index 1
        // the year.
        profile.findViewById(R.id.profile_button_birth_date).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        RegistrationTest.pickers(picker.getWindow().getDecorView(), wheels);
        // Month wheel value 2 shows as 3 in the text checked below, so the wheel counts months
        // from zero.
        wheels.get(0).setValue(2);
        wheels.get(1).setValue(1991);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picked date reaches the field after the positive button, so the field text is
        // polled.
        assertTrue(App.waitFor(() -> text(profile, R.id.profile_date_of_birth_edit).equals("3-1991"), 2000));
        profile.findViewById(R.id.profile_save).performClick();
        // loaded waits for the loader and any dialog from the save to go away.
        assertTrue(App.waitFor(() -> loaded(profile), 10000));

        // Opened again, the screen shows what the server kept.
        PassportProfileActivity again = openProfile(selector);
        // A new activity instance reads from the server, so these values show that the name, the
        // date and the profiling refusal were stored, not merely left in the old views.
        assertEquals("Marco", text(again, R.id.tw_profile_edit_name));
        assertEquals("3-1991", text(again, R.id.profile_date_of_birth_edit));
        assertEquals(R.id.profile_consent_profiling_decline, ((RadioGroup) again.findViewById(R.id.profile_consent_profiling_radio)).getCheckedRadioButtonId());
    }

    @Test
    public void deleteAccountAsksForThePasswordAndVerifiesIt() {
        CollectionSelector selector = Account.loggedIn("mario.rossi@example.com");
        PassportProfileActivity profile = openProfile(selector);
        // The delete panel is looked up once, and its visibility is checked after each step.
        View panel = profile.findViewById(R.id.delete_account_container);
        // Tapping the delete label opens the password panel.
        profile.findViewById(R.id.tw_profile_delete_label).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        ((EditText) profile.findViewById(R.id.profile_delete_account_password)).setText("wrong");
        profile.findViewById(R.id.profile_account_deletion).performClick();
        // Account.alert checks the error shown; the panel staying visible shows that a wrong
        // password does not close it.
        Account.alert("Wrong password");
        assertEquals(View.VISIBLE, panel.getVisibility());

        ((EditText) profile.findViewById(R.id.profile_delete_account_password)).setText("Password1");
        profile.findViewById(R.id.profile_account_deletion).performClick();
        // Verified: the code has no deletion call after this, it only closes the panel.
        assertTrue(App.waitFor(() -> panel.getVisibility() != View.VISIBLE, 10000));
        // The user stays on the profile screen after the panel closes.
        assertTrue(!profile.isFinishing());
    }

    /** The menu's "open.profile", and the loaded screen it starts. */
    static PassportProfileActivity openProfile(CollectionSelector selector) {
        // Drains any Intent the selector already queued, so the next getNextStartedActivity
        // returns the one started by open.profile.
        shadowOf(selector).getNextStartedActivity();
        selector.navigateTo("open.profile");
        Intent intent = shadowOf(selector).getNextStartedActivity();
        assertEquals(PassportProfileActivity.class.getName(), intent.getComponent().getClassName());
        PassportProfileActivity profile = Robolectric.buildActivity(PassportProfileActivity.class, intent).setup().get();
        // Requiring a non-empty e-mail field as well as loaded keeps the wait going until profile
        // data is on screen, not merely until no loader is shown.
        assertTrue("profile not loaded", App.waitFor(() -> loaded(profile) && text(profile, R.id.tw_profile_edit_email).length() > 0, 10000));
        return profile;
    }
}
