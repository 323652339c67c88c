/*
 * Robolectric tests of the region, country and language screens. Each screen is built directly
 * with Robolectric.buildActivity. The region screen starts the country list, gets its result
 * through a full pause and restart, and saves the chosen country as preferredLocation. The country
 * and language lists take the current value as an extra, check its row, and return the picked code
 * in the result intent.
 */
package com.weltaren.collectors.countrySelection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.weltaren.collectors.R;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import support.App;

/** The older region / country / language screens, which nothing in the app opens any more. */
@RunWith(RobolectricTestRunner.class)
public class OldRegionScreensTest {

    /**
     * The application context used to build intents and read default preferences.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        App.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void regionScreenTakesThePickedCountryAndSavesTheChoice() {
        ActivityController<RegionSelectorActivity> controller = Robolectric.buildActivity(RegionSelectorActivity.class).setup();
        RegionSelectorActivity screen = controller.get();
        assertTrue(App.screenTexts(screen).contains("Select"));
        // Confirm stays disabled until a country has been picked.
        assertFalse(screen.findViewById(R.id.confirmButton).isEnabled());

        screen.findViewById(R.id.countryButton).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(CountrySelectorActivity.class.getName(), picker.getComponent().getClassName());
        // The screen is paused and stopped before the result arrives and resumed afterwards, as
        // when returning from the picker.
        controller.pause().stop();
        // The picker's reply is simulated with the country code DE in the "country" extra.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("country", "DE"));
        controller.restart().start().resume();
        assertTrue(App.screenTexts(screen).contains("Deutschland"));
        assertTrue(screen.findViewById(R.id.confirmButton).isEnabled());

        screen.findViewById(R.id.confirmButton).performClick();
        assertTrue(screen.isFinishing());
        // Confirming saves the picked code under preferredLocation in the default preferences.
        assertEquals("DE", PreferenceManager.getDefaultSharedPreferences(app).getString("preferredLocation", null));
    }

    @Test
    public void countryListChecksTheGivenCountryAndReturnsThePickedOne() {
        Intent intent = new Intent(app, CountrySelectorActivity.class).putExtra("country", "FR");
        CountrySelectorActivity screen = Robolectric.buildActivity(CountrySelectorActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.countrySelectorListView);
        assertTrue(App.screenTexts(screen).containsAll(java.util.Arrays.asList("United Kingdom", "Deutschland", "France")));
        // The "country" extra decides which row starts checked: FR gives the France row.
        assertEquals("France", list.getItemAtPosition(list.getCheckedItemPosition()));

        // The test relies on row 2 being the DE country.
        list.performItemClick(null, 2, 2);
        screen.findViewById(R.id.doneButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("DE", shadowOf(screen).getResultIntent().getStringExtra("country"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void languageListChecksTheGivenLanguageAndReturnsThePickedOne() {
        Intent intent = new Intent(app, LanguageSelectorActivity.class).putExtra("language", "it");
        LanguageSelectorActivity screen = Robolectric.buildActivity(LanguageSelectorActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.languageSelectorListView);
        assertTrue(App.screenTexts(screen).containsAll(java.util.Arrays.asList("English", "Italiano")));
        // The "language" extra "it" starts with the Italiano row checked.
        assertEquals("Italiano", list.getItemAtPosition(list.getCheckedItemPosition()));

        // Row 0 is expected to return the code "en".
        list.performItemClick(null, 0, 0);
        screen.findViewById(R.id.doneButton).performClick();
        assertEquals("en", shadowOf(screen).getResultIntent().getStringExtra("language"));
    }
}
