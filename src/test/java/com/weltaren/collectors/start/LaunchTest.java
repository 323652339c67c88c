/*
 * Covers start-up from the launcher's LoginActivity to CollectionSelector. skip() and press()
 * click a start-up button and return the MainActivity it starts. MainActivity then either finds
 * the country through the backend's geoip endpoint and starts the selector with request 7770, or
 * opens SettingsActivity with 7771. Tests change the backend's default country, and tearDown sets
 * it back to IT. titles() reads each adapter item's title and is shared with CollectionListTest.
 */
package com.weltaren.collectors.start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.gigya.android.sdk.Gigya;
import com.gigya.android.sdk.account.models.GigyaAccount;
import com.weltaren.collectors.MainActivity;
import com.weltaren.collectors.R;
import com.weltaren.collectors.collectionSelector.CollectionSelector;
import com.weltaren.collectors.countrySelection.SettingsActivity;
import com.weltaren.collectors.splash.LoginActivity;

import androidx.fragment.app.Fragment;

import app.domains.DomainConfig;
import auth.passport.login.PassportLoginFragment;
import backend.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import support.App;

/** The start: the launcher screen, Skip, Login and Register, and MainActivity's routing by geo-IP. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = App.start();
    }

    @After
    public void tearDown() {
        backend.setDefaultCountry("IT");
    }

    /** LoginActivity, as the launcher intent starts it. */
    private static Activity launcherScreen() {
        // The manifest's launcher intent is used to build LoginActivity, so it starts as it would
        // from the home screen.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    /** LoginActivity, started by the launcher intent, up to Skip -> MainActivity. */
    private MainActivity skip() {
        Activity login = launcherScreen();
        // The start-up screen must show all three buttons, and Skip finishes it while starting
        // MainActivity.
        assertTrue(App.screenTexts(login).containsAll(Arrays.asList("[Login]", "[Register]", "[Skip]")));
        login.findViewById(com.weltaren.collectors.R.id.login_btn_skip).performClick();
        assertTrue(login.isFinishing());
        return (MainActivity) App.started(login);
    }

    private static String storedCountry() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("preferredLocation", null);
    }

    @Test
    public void skipRoutesByGeoIpToTheCollectionsOfThatCountry() {
        // With geo-IP reporting GB, MainActivity stores GB, starts the selector with 7770, and the
        // list holds the single GB collection.
        backend.setDefaultCountry("GB");
        MainActivity main = skip();
        assertTrue(App.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        assertEquals(7770, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        CollectionSelector selector = (CollectionSelector) App.started(main);
        assertEquals("GB", storedCountry());
        assertTrue(App.waitFor(() -> selector.pagerAdapter != null, 10000));
        assertEquals(Arrays.asList("Football Stars 2025"), titles(selector));

        // Back leaves the selector and, with it, the app.
        selector.onBackPressed();
        assertTrue(selector.isFinishing());
        // Handing the selector's result back to MainActivity makes it finish as well.
        shadowOf(main).receiveResult(selector.getIntent(), shadowOf(selector).getResultCode(), null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void noGeoIpDomainOrAFailedGeoIpReplyOpensTheCountryScreen() throws Exception {
        // No geoip domain at all: the country screen opens without asking.
        DomainConfig.remoteUrl = null;
        // With remoteUrl null and the singleton reset, the next getInstance reads this cache file.
        // The file is written with a domains JSON that has no geoip entry, so Skip opens
        // SettingsActivity with 7771 immediately, without any wait.
        File cache = DomainConfig.getInstance().getCacheFile();
        DomainConfig.instance = null;
        org.json.JSONObject domains = backend.domainsJson();
        domains.remove("geoip");
        try (FileOutputStream out = new FileOutputStream(cache)) {
            out.write(domains.toString().getBytes(StandardCharsets.UTF_8));
        }
        MainActivity main = skip();
        org.robolectric.shadows.ShadowActivity.IntentForResult direct = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), direct.intent.getComponent().getClassName());
        assertEquals(7771, direct.requestCode);

        // A new App.start() returns a backend whose geoip request is then failed with 500. That
        // also ends in SettingsActivity, but only after the request, and no country is stored.
        backend = App.start();
        backend.failWith("/geoip", 500);
        MainActivity main2 = skip();
        assertTrue(App.waitFor(() -> shadowOf(main2).peekNextStartedActivityForResult() != null, 10000));
        assertEquals(SettingsActivity.class.getName(), shadowOf(main2).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertNull(storedCountry());
    }

    /** LoginActivity, started by the launcher intent, up to that start-up button -> MainActivity. */
    private static ActivityController<MainActivity> press(int button) {
        Activity login = launcherScreen();
        login.findViewById(button).performClick();
        // MainActivity is built from the intent the login screen started, so whatever that button
        // put in the intent reaches it. Then it waits until MainActivity starts its next activity.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        assertTrue(App.waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null, 10000));
        return main;
    }

    private static Fragment shownOnceLoaded(Activity from) {
        // App.started takes the selector MainActivity started and waits for its list. It returns
        // the fragment in fragment_container, or null when there is none.
        CollectionSelector selector = (CollectionSelector) App.started(from);
        assertTrue(App.waitFor(() -> selector.pagerAdapter != null, 15000));
        return selector.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** A first start (no country stored yet): Login, through geo-IP, opens the Passport form of Italy. */
    @Test
    public void firstStartLoginThroughGeoIpOpensTheForm() {
        // With the default country IT found by geo-IP, Login leads to the Passport login fragment.
        assertTrue(shownOnceLoaded(press(R.id.login_btn_login).get()) instanceof PassportLoginFragment);
    }

    /** A first start through the country screen: Register in the United Kingdom opens Gigya's registration. */
    @Test
    public void firstStartRegisterThroughTheCountryScreenOpensTheForm() {
        // Geo-IP failing sends Register to the country screen. After United Kingdom is applied,
        // the result goes back to MainActivity and pause/resume lets it route. No fragment is
        // placed, and Gigya instead holds pending screen-set params whose startScreen is the
        // registration screen.
        backend.failWith("/geoip", 500);
        ActivityController<MainActivity> main = press(R.id.login_btn_register);
        SettingsActivity settings = (SettingsActivity) App.started(main.get());
        CountrySettingsTest.pick(settings, 1, "United Kingdom");
        settings.findViewById(R.id.btn_settings_apply).performClick();
        shadowOf(main.get()).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), null);
        main.pause().resume();
        assertNull(shownOnceLoaded(main.get()));
        assertEquals("gigya-register-screen", Gigya.getInstance(GigyaAccount.class).getPendingScreenSetParams().get("startScreen"));
    }

    static java.util.List<String> titles(CollectionSelector selector) {
        // Titles come out in adapter order, which the tests compare as exact lists.
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < selector.pagerAdapter.getCount(); i++) {
            out.add(((m.a.c_2) selector.pagerAdapter.getItem(i)).t("title"));
        }
        return out;
    }
}
