/*
 * Robolectric tests of the scan flow: from the scan button on the collection's badges screen,
 * through ScanCheckListActivity's state machine, to the hints and results that follow a scan.
 * setUp starts the app with market IT and language it, registers a back camera and opens
 * collection it25. scanner logs in, grants the camera and returns the started scanner with
 * shortened delays. search taps the overlay and feeds one frame built by Frames, after which each
 * test waits on the machine's state and checks metadata, dialogs, results and tracked events.
 */
package app.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import auth.passport.login.PassportLoginFragment;

import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;
import com.weltaren.collectors.collection.CollectionActivity;
import com.weltaren.collectors.scanChecklist.ScanCheckListActivity;
import com.weltaren.collectors.scanChecklist.states.ChkStateMachine.State;
import com.weltaren.common.data.Collection;

import m.a.c_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import support.App;
import support.Games;
import support.Shop;

/** Scanning from the collection's dashboard: start, recognition against the stand-in, and what follows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Frames.ShadowYuvEncoder.class)
public class ScanTest {

    private CollectionActivity collection;
    private ScanCheckListActivity scanner;

    @Before
    public void setUp() throws Exception {
        App.start();
        Shop.locale("IT", "it");
        Frames.backCamera();
        collection = App.openCollection("it25");
        // The badges fragment is awaited because tapScan looks up the scan button inside it.
        App.waitFor(() -> collection.getSupportFragmentManager().findFragmentByTag("BadgesFragment") != null, 1000);
    }

    /** The state machine's timers are real threads: stopped so no state change outlives the test. */
    @After
    public void tearDown() {
        // Only tests that opened a scanner set the field; the others have nothing to cancel.
        if (scanner != null) scanner.stateMachine.timer.cancel();
    }

    private void tapScan() {
        collection.getSupportFragmentManager().findFragmentByTag("BadgesFragment").getView().findViewById(R.id.btn_scan).performClick();
        // A waitFor condition that never holds is just a 50 ms pause, giving the tap's effects
        // time to run.
        App.waitFor(() -> false, 50);
    }

    private void logInThroughForm() {
        // The first tap, made while logged out, must put the login form in the fragment container
        // within 5 seconds.
        assertTrue("login form", App.waitFor(() -> collection.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PassportLoginFragment, 5000));
        ((EditText) collection.findViewById(R.id.name)).setText("mario.rossi@example.com");
        ((EditText) collection.findViewById(R.id.password)).setText("Password1");
        collection.findViewById(R.id.send).performClick();
        // Login counts as done only once the confirmation dialog shows the expected text; positive
        // then dismisses it.
        assertTrue(App.waitFor(() -> "Accesso eseguito.".equals(Shop.dialog()), 10000));
        Shop.press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Logged out the scan button asks for login; logged in, for the camera, and the grant opens the scanner once. */
    @Test
    public void scanButtonAsksLoginThenCameraThenOpensScanner() {
        tapScan();
        logInThroughForm();
        // This second tap, now logged in, asks for the camera instead of opening the scanner.
        tapScan();
        // Robolectric records the permission request as a started activity with this action, so it
        // is consumed here before the scanner intent is read.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(collection).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(collection).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);

        // The permission is granted in the shadow application before the result callback runs,
        // leaving the state a real grant would leave.
        shadowOf(collection.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        collection.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent scan = shadowOf(collection).getNextStartedActivity();
        assertEquals(ScanCheckListActivity.class.getName(), scan.getComponent().getClassName());
        // 0 is only the default when the extra is missing, so this asserts that the intent really
        // carries 65.
        assertEquals(65, scan.getIntExtra("scoreThreshold", 0));
        // back from the permission screen: no second scanner
        collection.onPause();
        collection.onResume();
        // A pause and resume after the permission screen must not start the scanner again; null
        // means no further activity started.
        assertNull(shadowOf(collection).getNextStartedActivity());
    }

    /** Logged in with the camera allowed: the scanner the scan button opens, its states quick. */
    private ScanCheckListActivity scanner() {
        // With the camera granted first, the second tap goes straight to the scanner with no
        // permission request.
        shadowOf(collection.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tapScan();
        logInThroughForm();
        tapScan();
        ScanCheckListActivity s = scanner = (ScanCheckListActivity) App.started(collection);
        // A null camera means the scanner could not open the back camera that Frames registered.
        assertNotNull("camera opened", s.camera);
        // The delays are shortened so the retry and not-found states pass within the tests' waits.
        s.stateMachine.retryDelay = 300;
        s.stateMachine.notFoundDelay = 3000;
        return s;
    }

    /** Taps the overlay, waits the second between uploads and shows the camera this frame. */
    private static void search(ScanCheckListActivity s, byte[] frame) {
        s.cameraFragment.getView().performClick();
        // The tap must move the machine to Searching at once, with its searching text on screen.
        assertEquals(State.Searching, s.stateMachine.state);
        assertTrue(App.screenTexts(s).contains("Ricerca in corso..."));
        App.waitFor(() -> false, 1100);
        // The frame goes to the preview callback the scanner set on the shadowed camera, as a
        // device camera would deliver it.
        shadowOf(s.camera).invokePreviewCallback(frame);
    }

    private static Collection collectionOf(ScanCheckListActivity s) {
        // The scanner and the collection screen share the application's collection, so a scan's
        // metadata changes show here.
        return ((MyApplication) s.getApplication()).collection;
    }

    private static c_2 sticker(Collection c, String name) {
        for (c_2 sticker : c.sortedStickers) {
            // Stickers are matched on the name read through getNorrelin; an unknown name fails the
            // test rather than returning null.
            if (name.equals(Collection.getNorrelin(sticker).t("name"))) return sticker;
        }
        throw new AssertionError("no sticker " + name);
    }

    /** A sticker in view is recognised, scanned and tracked; the found state goes back to start. */
    @Test
    public void stickerInViewIsScanned() throws Exception {
        ScanCheckListActivity s = scanner();
        Collection c = collectionOf(s);
        c_2 sticker = sticker(c, "it25_004");
        // The frame is the average colour of the sticker's marker picture, and it must be
        // recognised as this very sticker.
        search(s, Frames.of(Collection.getMarker(sticker)));
        assertTrue("found", App.waitFor(() -> s.stateMachine.state == State.Found, 20000));
        assertTrue(App.screenTexts(s).contains(c.getStickerNumber(sticker)));
        // A first scan raises the count from 0 to 1 and marks the sticker scanned.
        assertEquals(1, (int) c.getMetadata(sticker).count);
        assertTrue(c.getMetadata(sticker).scanned);
        // The new scan is tracked with the market, language and collection it was made in.
        assertEquals("it25_004", Games.lastEvent("sticker", "sticker_id"));
        assertEquals("new_scan", Games.lastEvent("gtm_event", "eventAction"));
        assertEquals("it25_004", Games.lastEvent("gtm_event", "eventLabel"));
        assertEquals("IT", Games.lastEvent("gtm_event", "dimensionMarket"));
        assertEquals("it", Games.lastEvent("gtm_event", "dimensionLanguage"));
        assertEquals("it25", Games.lastEvent("gtm_event", "dimensionCollection"));
        // After Found, the machine returns to Start on its own within 3 seconds.
        assertTrue(App.waitFor(() -> s.stateMachine.state == State.Start, 3000));
    }

    /** Nothing recognisable -> "not found"; a server error -> the network error state; both back to start. */
    @Test
    public void nothingFoundAndServerErrorReturnToStart() throws Exception {
        ScanCheckListActivity s = scanner();
        // An all-black frame, which must match no sticker.
        search(s, Frames.solid(0, 0, 0));
        assertTrue("not found", App.waitFor(() -> s.stateMachine.state == State.NotFound, 5000));
        assertTrue(App.screenTexts(s).contains("Non trovata"));
        assertTrue(App.waitFor(() -> s.stateMachine.state == State.Start, 3000));
        // Back at Start, the screen shows its framing prompt again.
        assertTrue(App.waitFor(() -> App.screenTexts(s).contains("Inquadra una figurina con la fotocamera"), 1000));

        // From here the backend answers the recognition path with 500, so the same black frame now
        // ends in NetError instead of NotFound.
        App.backend().failWith("/recognition", 500);
        search(s, Frames.solid(0, 0, 0));
        assertTrue("net error", App.waitFor(() -> s.stateMachine.state == State.NetError, 5000));
        assertTrue(App.screenTexts(s).contains("Errore di rete"));
        assertTrue(App.waitFor(() -> s.stateMachine.state == State.Start, 3000));
    }

    /** Two look-alike stickers in view: both are offered, and the one chosen is scanned. */
    @Test
    public void lookAlikesAreOfferedAndTheChoiceIsScanned() throws Exception {
        ScanCheckListActivity s = scanner();
        Collection c = collectionOf(s);
        c_2 first = sticker(c, "it25_009"), second = sticker(c, "it25_034");
        search(s, Frames.of(Collection.getMarker(first), Collection.getMarker(second)));
        // The blended frame of two markers must lead to a choice between candidates instead of a
        // single match.
        assertTrue("disambiguation", App.waitFor(() -> s.stateMachine.state == State.Disambiguation, 5000));
        // The short pause lets the pager lay out its pages before they are read.
        App.waitFor(() -> false, 100);
        android.view.ViewGroup pager = s.findViewById(R.id.image_recognitor_disambiguation_view_pager);
        android.view.View chosen = null;
        java.util.List<String> offered = new java.util.ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            android.view.View page = pager.getChildAt(i);
            String title = ((android.widget.TextView) page.findViewById(R.id.image_recognitor_amb_camp_title)).getText().toString();
            offered.add(title);
            // Pages are told apart by title; the one titled with the second sticker's description
            // is the one picked.
            if (title.equals(Collection.getDescription(second))) chosen = page;
        }
        assertEquals(2, offered.size());
        assertTrue(offered.contains(Collection.getDescription(first)));
        assertEquals("Seleziona", ((android.widget.TextView) chosen.findViewById(R.id.image_recognitor_amb_camp_button)).getText().toString());
        chosen.findViewById(R.id.image_recognitor_amb_camp_button).performClick();
        App.waitFor(() -> false, 100);
        // Choosing moves straight to Found and counts only the chosen sticker: the second goes to
        // 1 and the first stays at 0.
        assertEquals(State.Found, s.stateMachine.state);
        assertEquals(1, (int) c.getMetadata(second).count);
        assertEquals(0, (int) c.getMetadata(first).count);
    }

    /** A sticker already owned asks "duplicate?": yes counts one more, no goes back to start. */
    @Test
    public void ownedStickerAsksDuplicate() throws Exception {
        ScanCheckListActivity s = scanner();
        Collection c = collectionOf(s);
        c_2 sticker = sticker(c, "it25_004");
        // A count of 1 is saved first, so the scan finds the sticker already owned.
        c.getMetadata(sticker).count = 1;
        c.saveMetadata();
        search(s, Frames.of(Collection.getMarker(sticker)));
        assertTrue(App.waitFor(() -> "Aggiungerla come doppia?".equals(Shop.dialog()), 5000));
        Shop.press(DialogInterface.BUTTON_POSITIVE);
        // Yes raises the count from 1 to 2 and ends in Found.
        assertEquals(2, (int) c.getMetadata(sticker).count);
        assertEquals(State.Found, s.stateMachine.state);

        assertTrue(App.waitFor(() -> s.stateMachine.state == State.Start, 3000));
        search(s, Frames.of(Collection.getMarker(sticker)));
        assertTrue(App.waitFor(() -> "Aggiungerla come doppia?".equals(Shop.dialog()), 5000));
        Shop.press(DialogInterface.BUTTON_NEGATIVE);
        // No leaves the count at 2 and returns straight to Start, skipping Found.
        assertEquals(2, (int) c.getMetadata(sticker).count);
        assertEquals(State.Start, s.stateMachine.state);
    }

    /** Owns these stickers (one copy each, scanned), as earlier scans would have. */
    private static void own(Collection c, String... names) {
        for (String name : names) {
            Collection.Metadata md = c.getMetadata(sticker(c, name));
            md.count = 1;
            // Both fields are set, as a scan sets them, and the metadata is saved once after the
            // loop.
            md.scanned = true;
        }
        c.saveMetadata();
    }

    /** Scans the sticker and returns the message of the hint that follows. */
    private static String scanAndHint(ScanCheckListActivity s, c_2 sticker) throws Exception {
        search(s, Frames.of(Collection.getMarker(sticker)));
        assertTrue("found", App.waitFor(() -> s.stateMachine.state == State.Found, 20000));
        // The hint dialog follows Found; the result is null if none appeared within 5 seconds.
        App.waitFor(() -> Shop.dialog() != null, 5000);
        return Shop.dialog();
    }

    /** The last sticker of a group with promo codes: the code is fetched and kept, then the promo codes open. */
    @Test
    public void groupCompletedFetchesPromoCodeAndOpensPromoCodes() throws Exception {
        ScanCheckListActivity s = scanner();
        Collection c = collectionOf(s);
        // Eight of it25_001 to it25_009 are owned, so scanning it25_004 completes the group.
        own(c, "it25_001", "it25_002", "it25_003", "it25_005", "it25_006", "it25_007", "it25_008", "it25_009");
        assertEquals("Gruppo completato!", scanAndHint(s, sticker(c, "it25_004")));
        // The group's promo code is already stored under it25t1, non-empty, before the dialog is
        // answered.
        assertTrue(c.codes.get("it25t1").code.length() > 0);
        Shop.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(s.isFinishing());
        // The scanner finishes with result code 8880. Handing that to the collection with request
        // code 9990 must start PromoCodeActivity.
        assertEquals(8880, shadowOf(s).getResultCode());
        collection.onActivityResult(9990, 8880, shadowOf(s).getResultIntent());
        assertEquals("com.weltaren.collectors.collection.promocode.PromoCodeActivity", shadowOf(collection).getNextStartedActivity().getComponent().getClassName());
    }

    /** A new medal (9 of 36) sends back to the badges. */
    @Test
    public void badgeGainedGoesBackToBadges() throws Exception {
        ScanCheckListActivity s = scanner();
        Collection c = collectionOf(s);
        // Eight owned plus the scanned it25_004 makes 9.
        own(c, "it25_010", "it25_011", "it25_012", "it25_019", "it25_020", "it25_021", "it25_028", "it25_029");
        assertEquals("Hai ottenuto una nuova medaglia!", scanAndHint(s, sticker(c, "it25_004")));
        Shop.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(s.isFinishing());
        // The request to go back to the badges travels as the action extra of the result intent.
        assertEquals("open.badges", shadowOf(s).getResultIntent().getStringExtra("action"));
    }

    /** The buy-stickers threshold (20) asks to buy, with the missing count, and opens the collection's buy URL. */
    @Test
    public void buyStickersThresholdOpensItsUrl() throws Exception {
        ScanCheckListActivity s = scanner();
        Collection c = collectionOf(s);
        // Nineteen owned plus it25_004 makes 20, the threshold.
        own(c, "it25_010", "it25_011", "it25_012", "it25_013", "it25_014", "it25_015", "it25_016", "it25_017",
                "it25_019", "it25_020", "it25_021", "it25_022", "it25_023", "it25_024", "it25_025", "it25_026",
                "it25_028", "it25_029", "it25_030");
        String hint = scanAndHint(s, sticker(c, "it25_004"));
        // 16 is 36 minus the 20 owned.
        assertTrue(hint, hint.contains("16"));
        Shop.press(DialogInterface.BUTTON_POSITIVE);
        Intent browser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser intent must open exactly the URL held in the collection's buy_stickers_url
        // field.
        assertEquals(c.collection.t("buy_stickers_url"), browser.getDataString());
    }

    /** Mario's scans of it25 in Italy as the stand-in's ranking counts them. */
    private static int rankedScans() throws Exception {
        // The ranking is fetched from the backend's admin URL, filtered to collection it25 and
        // country IT, top 100.
        java.net.URL url = new java.net.URL(App.backend().url("admin") + "/it/ranking_list?collection=it25&country=IT&limit=100");
        try (java.util.Scanner in = new java.util.Scanner(url.openStream(), "UTF-8")) {
            // The \\A delimiter makes next() return the whole stream as one string.
            org.json.JSONArray top = new org.json.JSONObject(in.useDelimiter("\\A").next()).getJSONArray("top_ranking");
            for (int i = 0; i < top.length(); i++) {
                if ("mario".equals(top.getJSONObject(i).optString("nickname"))) return top.getJSONObject(i).getInt("total_scans");
            }
            // 0 when the user isn't in the list, so a first ranked scan goes from 0 to 1.
            return 0;
        }
    }

    /** Logged in, with a store that has a ranking: each new scan is posted to the ranking. */
    @Test
    public void scanIsPostedToTheRanking() throws Exception {
        ScanCheckListActivity s = scanner();
        // The count is read before the scan, so the test works whatever earlier scans the backend
        // has kept.
        int before = rankedScans();
        search(s, Frames.of(Collection.getMarker(sticker(collectionOf(s), "it25_004"))));
        assertTrue("found", App.waitFor(() -> s.stateMachine.state == State.Found, 20000));
        assertTrue("ranked", App.waitFor(() -> {
            try {
                return rankedScans() == before + 1;
            } catch (Exception e) {
                // A failed fetch is rethrown unchecked, ending the wait with a test failure.
                throw new AssertionError(e);
            }
        }, 5000));
    }
}
