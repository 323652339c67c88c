/*
 * Tests the loading of CollectionSelector's list from the local backend. selectorFor writes the
 * stored country and language and builds the selector directly; the other tests use App.launch.
 * The Backend returned by App.start() is kept so tests can make an endpoint fail or switch the
 * celomanca option, and tearDown turns that option off again after every test.
 */
package com.weltaren.collectors.start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.weltaren.collectors.R;
import com.weltaren.collectors.collectionSelector.CollectionSelector;
import com.weltaren.common.ViewHeaderToolbar;
import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;

import app.dialog.AlertDialogHelper;
import backend.Backend;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.App;

/** CollectionSelector's list: options -> stores -> collections, its errors, search/filter and web links. */
@RunWith(RobolectricTestRunner.class)
public class CollectionListTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = App.start();
    }

    @After
    public void tearDown() {
        backend.setCelomancaOnline(false);
    }

    /** CollectionSelector as MainActivity starts it for a stored country. */
    private static CollectionSelector selectorFor(String country, String language) {
        // commit() writes the preferences synchronously, so they are in place before the activity
        // is built and reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("preferredLocation", country).putString("preferredLanguage", language).commit();
        return Robolectric.buildActivity(CollectionSelector.class,
                new Intent(RuntimeEnvironment.getApplication(), CollectionSelector.class)).setup().get();
    }

    @Test
    public void listsTheCollectionsOfTheCountryInTheChosenLanguage() {
        CollectionSelector selector = selectorFor("IT", "it");
        assertTrue(App.waitFor(() -> selector.pagerAdapter != null, 10000));
        // LaunchTest.titles lists adapter titles in order; with it chosen the titles are the
        // Italian ones, and one of them must be on screen.
        assertEquals(Arrays.asList("Stelle del Campionato 2025", "Stelle del Calcio 2025"), LaunchTest.titles(selector));
        assertTrue(App.screenTexts(selector).contains("Stelle del Calcio 2025"));
    }

    @Test
    public void aServerErrorShowsTheErrorDialogWhoseButtonClosesTheScreen() {
        // Each endpoint is failed in turn with 500 while the other two answer. The error dialog
        // must appear within 10 s, and after another 300 ms the adapter is still null, so no list
        // is built. The dialog's positive button then finishes the selector.
        for (String failing : new String[] {"/options", "/stores", "/collections"}) {
            // Clearing currentDialog and earlier failures makes each round wait only for its own
            // dialog.
            AlertDialogHelper.currentDialog = null;
            backend.clearFailures();
            backend.failWith(failing, 500);
            CollectionSelector selector = selectorFor("IT", "en");
            assertTrue(failing, App.waitFor(() -> AlertDialogHelper.currentDialog != null && AlertDialogHelper.currentDialog.isShowing(), 10000));
            App.waitFor(() -> false, 300);
            assertNull(failing, selector.pagerAdapter);
            AlertDialogHelper.currentDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(failing, App.waitFor(selector::isFinishing, 1000));
        }
    }

    @Test
    public void celomancaOptionSwitchesOnTheSwapViewStep() {
        backend.setCelomancaOnline(true);
        CollectionSelector selector = App.launch();
        // With the celomanca option on, CeloMancaServices must report a store view for the
        // launched selector.
        assertTrue(CeloMancaServices.getInstance(selector).hasStoreView());
    }

    @Test
    public void toolbarSearchAndFilterNarrowTheList() {
        // uk25 is downloaded first, so the downloaded filter has exactly one match.
        App.openCollection("uk25");
        CollectionSelector selector = App.launch();
        ViewHeaderToolbar toolbar = selector.toolbar;
        toolbar.searchButton.performClick();
        // Each change is followed by a 100 ms wait for the list to update. The search text is
        // cleared before the filter, so the filter result reflects the filter alone.
        toolbar.searchEditText.setText("championship");
        App.waitFor(() -> false, 100);
        assertEquals(Arrays.asList("Championship Stars 2025"), LaunchTest.titles(selector));
        toolbar.searchEditText.setText("");
        toolbar.downloadedFilterButton.performClick();
        App.waitFor(() -> false, 100);
        assertEquals(Arrays.asList("Football Stars 2025"), LaunchTest.titles(selector));
        toolbar.allFilterButton.performClick();
        App.waitFor(() -> false, 100);
        // The all filter restores both collections.
        assertEquals(2, selector.pagerAdapter.getCount());
    }

    @Test
    public void webLinksOpenTheStorePagesInTheBrowser() {
        CollectionSelector selector = App.launch();
        // Each button starts an ACTION_VIEW intent whose URL is the backend's start address plus
        // the store page path with lang=en.
        assertTrue(App.screenTexts(selector).containsAll(Arrays.asList("Missing stickers", "Store")));
        selector.findViewById(R.id.collection_button_missing_stickers).performClick();
        Intent missing = shadowOf(selector).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, missing.getAction());
        assertEquals(backend.start() + "/store/it/missing?lang=en", missing.getDataString());
        selector.findViewById(R.id.collection_button_store_online).performClick();
        Intent online = shadowOf(selector).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, online.getAction());
        assertEquals(backend.start() + "/store/it/shop?lang=en", online.getDataString());
    }
}
