/*
 * Checks SettingsActivity as reached from MainActivity's first start and from the selector's
 * settings menu. pick() selects a tab of the settings TabLayout and clicks the wheel row with a
 * matching label, and LaunchTest reuses it. Apply stores preferredLocation and preferredLanguage,
 * switches LanguageManager's translations and finishes with result 8881. Each test then feeds that
 * result back to the caller and checks how the caller reacts.
 */
package com.weltaren.collectors.start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.weltaren.collectors.MainActivity;
import com.weltaren.collectors.R;
import com.weltaren.collectors.collectionSelector.CollectionSelector;
import com.weltaren.collectors.countrySelection.SettingsActivity;
import com.google.android.material.tabs.TabLayout;

import app.i18n.LanguageManager;
import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import support.App;

/** Country and language choice in countrySelection.SettingsActivity (two wheel tabs and Apply). */
@RunWith(RobolectricTestRunner.class)
public class CountrySettingsTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = App.start();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static SettingsActivity open(android.app.Activity from, int requestCode) {
        // The request code is peeked first, so App.started can still take the same started intent
        // afterwards.
        assertEquals(requestCode, shadowOf(from).peekNextStartedActivityForResult().requestCode);
        return (SettingsActivity) App.started(from);
    }

    static void pick(SettingsActivity settings, int tab, String label) {
        ((TabLayout) settings.findViewById(R.id.settings_tabs)).getChildAt(tab).performClick();
        // Tab 0 takes the wheel of languageFragment and tab 1 that of countryFragment.
        com.aigestudio.wheelpicker.WheelPicker wheel = (tab == 0 ? settings.languageFragment : settings.countryFragment).wheelView;
        // Searches the wheel for the first row equal to label and clicks it with position and id
        // i; if no row matches, the test fails naming the label.
        for (int i = 0; i < wheel.getCount(); i++) {
            if (label.equals(wheel.getItemAtPosition(i))) {
                wheel.performItemClick(null, i, i);
                return;
            }
        }
        fail("no " + label);
    }

    @Test
    public void choiceFromMainActivityIsStoredAndRoutesToThatCountry() {
        // With geoip failing, MainActivity cannot find the country and opens settings with request
        // 7771.
        backend.failWith("/geoip", 500);
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        assertTrue(App.waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null, 10000));
        SettingsActivity settings = open(main.get(), 7771);

        pick(settings, 1, "United Kingdom");
        pick(settings, 0, "Italiano");
        settings.findViewById(R.id.btn_settings_apply).performClick();

        assertTrue(settings.isFinishing());
        assertEquals(8881, shadowOf(settings).getResultCode());
        assertEquals("GB", prefs().getString("preferredLocation", null));
        assertEquals("it", prefs().getString("preferredLanguage", null));
        // Apply switches translations at once: the settings title key now gives the Italian text.
        assertEquals("Impostazioni", LanguageManager.getInstance().translate("label.settings.label.title"));

        // Feeding 8881 back and cycling pause and resume makes MainActivity start
        // CollectionSelector with request 7770.
        shadowOf(main.get()).receiveResult(new Intent(main.get(), SettingsActivity.class), 8881, null);
        main.pause().resume();
        ShadowActivity.IntentForResult selector = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(CollectionSelector.class.getName(), selector.intent.getComponent().getClassName());
        assertEquals(7770, selector.requestCode);
    }

    @Test
    public void languageFromTheMenuSwitchesTranslationsAndClosesTheSelectorWith8881() {
        CollectionSelector selector = App.launch();
        selector.navigateTo("open.settings");
        SettingsActivity settings = open(selector, 9991);

        pick(settings, 0, "Italiano");
        settings.findViewById(R.id.btn_settings_apply).performClick();

        assertEquals(8881, shadowOf(settings).getResultCode());
        // Only the language changes from the menu, while the stored country stays IT.
        assertEquals("it", LanguageManager.getInstance().currentLanguage);
        assertEquals("IT", prefs().getString("preferredLocation", null));
        // When the selector gets 8881 back from settings, it finishes itself with the same result
        // code.
        shadowOf(selector).receiveResult(new Intent(selector, SettingsActivity.class), 8881, null);
        assertTrue(selector.isFinishing());
        assertEquals(8881, shadowOf(selector).getResultCode());
    }
}
