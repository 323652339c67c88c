/*
 * Checks the ranking screen end to end against the local backend. scans() posts scan records to
 * the backend's rank_scan endpoint, openRanking and logIn reach the ranking as a guest or as a
 * Passport user, and stored() reads back what the app keeps in its PaniniPassport preferences.
 * setUp also sets the IT/it locale, which the expected Italian labels such as GENERALE, MESE
 * SCORSO and "Posizione 1" rely on. Scan counts build up in the backend across the tests of one
 * JVM, so checks on a logged user use lower bounds or differences rather than exact totals.
 */
package com.weltaren.collectors.ranking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weltaren.collectors.R;
import com.weltaren.collectors.collectionSelector.CollectionSelector;
import com.weltaren.collectors.splash.LoginActivity;
import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;
import com.google.gson.Gson;

import d.i.a.ranking.RankingApi;
import d.i.a.ranking.RankingFragment;

import java.io.OutputStream;
import java.util.Arrays;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.App;
import support.Games;
import support.Shop;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {

    @Before
    public void setUp() throws Exception {
        App.start();
        Shop.locale("IT", "it");
    }

    /** Counts scans at the stand-in's rank_scan, as the scanning app posts them. */
    static void scans(String email, String nickname, int n) throws Exception {
        // Makes one POST per scan, so n = 0 posts nothing. The email is sent only as
        // RankingApi.md5(email), and adv_name s0, s1, … gives each post of a batch its own value.
        for (int i = 0; i < n; i++) {
            HttpURLConnection c = (HttpURLConnection) new URL(App.backend().url("admin") + "/it/rank_scan").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-type", "application/json");
            String body = "{\"email\":\"" + RankingApi.md5(email) + "\",\"nickname\":\"" + nickname + "\",\"adv_name\":\"s" + i + "\",\"collection\":\"it25\",\"country\":\"IT\"}";
            // try-with-resources closes the body stream before getResponseCode; a reply other than
            // 200 fails the test at once.
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, c.getResponseCode());
        }
    }

    static RankingActivity openRanking(CollectionSelector from) {
        // navigateTo must both finish the selector and start RankingActivity; the 200 ms wait then
        // lets the new activity run its queued work before the tabs are inspected.
        from.navigateTo("open.ranking");
        assertTrue(from.isFinishing());
        RankingActivity r = (RankingActivity) App.started(from);
        App.waitFor(() -> false, 200);
        return r;
    }

    /** Logs in with Passport from the start-up Login button, as a user does; the selector that shows the list. */
    static CollectionSelector logIn() {
        // The start-up LoginActivity is built with Robolectric. Its Login button starts a first
        // activity, and within 10 s that activity starts the selector that holds the login form.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_btn_login).performClick();
        Activity main = App.started(login);
        // The one-element array lets the polling lambda keep the activity it found, since a lambda
        // cannot assign a local variable.
        Activity[] next = new Activity[1];
        assertTrue(App.waitFor(() -> (next[0] = App.started(main)) != null, 10000));
        CollectionSelector s = (CollectionSelector) next[0];
        // Both the collection list and the form's send button must exist before the credentials
        // are typed and sent.
        assertTrue(App.waitFor(() -> s.pagerAdapter != null && s.findViewById(R.id.send) != null, 15000));
        ((EditText) s.findViewById(R.id.name)).setText("mario.rossi@example.com");
        ((EditText) s.findViewById(R.id.password)).setText("Password1");
        s.findViewById(R.id.send).performClick();
        // A successful login is recognised by the Italian confirmation dialog; its positive button
        // is pressed so the selector is returned with the dialog gone.
        assertTrue(App.waitFor(() -> "Accesso eseguito.".equals(Shop.dialog()), 10000));
        Shop.press(android.content.DialogInterface.BUTTON_POSITIVE);
        return s;
    }

    /** The ranking PaniniPassport stored (GENERIC_RANKING_BEAN), or null. */
    static RankingBean stored() {
        // Mode 0 is MODE_PRIVATE. When the key is absent the method returns null instead of
        // parsing, otherwise Gson maps the stored JSON to RankingBean.
        String json = RuntimeEnvironment.getApplication().getSharedPreferences("PaniniPassport", 0).getString("GENERIC_RANKING_BEAN", null);
        return json == null ? null : new Gson().fromJson(json, RankingBean.class);
    }

    static RankingFragment tab(RankingActivity r, int i) {
        // Tab 0 is the overall list and tab 1 the previous month, as the tab titles in the guest
        // test show.
        return (RankingFragment) r.pagerAdapter.getItem(i);
    }

    /** "open.ranking" as the menu asks it (Italy has ranking): both tabs list the counted scans; a guest sees the login box, which closes the screen for the login. */
    @Test
    public void guestSeesBothTopListsAndTheLoginBox() throws Exception {
        scans("anna@example.com", "anna", 12); // more than the other tests of this JVM count
        // With 12 and 11 scans, the first user must rank first and the second user second on both
        // tabs.
        scans("bruno@example.com", "bruno", 11);
        RankingActivity r = openRanking(App.launch());
        assertEquals(Arrays.asList("GENERALE", "MESE SCORSO"), Arrays.asList(r.tabLayout.getTabAt(0).getText().toString(), r.tabLayout.getTabAt(1).getText().toString()));
        for (int i = 0; i < 2; i++) {
            RankingFragment f = tab(r, i);
            // Each tab loads on its own, so every tab gets up to 5 s to list at least two rows.
            assertTrue(App.waitFor(() -> f.adapter.getCount() >= 2, 5000));
            assertEquals("anna", ((RankingPosition) f.adapter.getItem(0)).getNickname());
            assertEquals(12, ((RankingPosition) f.adapter.getItem(0)).getTotal_scans());
            assertEquals("bruno", ((RankingPosition) f.adapter.getItem(1)).getNickname());
            // No one is logged in here, so both tabs must show the guest box.
            assertEquals(View.VISIBLE, f.guestContainer.getVisibility());
        }
        assertTrue(App.waitFor(() -> App.screenTexts(r).containsAll(Arrays.asList("Posizione 1", "anna", "12 scansioni",
                "Accedi o registrati per vedere la tua posizione in classifica.")), 2000));
        // Clicking the guest box of the second tab finishes the ranking screen, leaving the way to
        // the login.
        tab(r, 1).guestContainer.performClick();
        assertTrue(r.isFinishing());
    }

    /** After a Passport login the user's ranking is fetched and stored; the drawer's logged header fetches it again. */
    @Test
    public void loginStoresTheUsersRankingAndTheDrawerRefreshesIt() throws Exception {
        scans("mario.rossi@example.com", "mario", 2);
        CollectionSelector s = logIn();
        // After login the stored bean must gain my_position. Its total is only checked to be at
        // least the 2 scans posted here, because other tests may have added more.
        assertTrue(App.waitFor(() -> stored() != null && stored().getMy_position() != null, 5000));
        int total = stored().getMy_position().getTotal_scans();
        assertTrue(total >= 2);

        // Two more scans are posted, and opening the drawer's logged header must refetch, so the
        // stored total rises by exactly 2.
        scans("mario.rossi@example.com", "mario", 2);
        s.navigationDrawer.toggleDrawer();
        assertTrue(App.waitFor(() -> stored().getMy_position().getTotal_scans() == total + 2, 5000));
    }

    /** Logged in: the drawer's ranking image opens the screen with the user's own position, which share sends. */
    @Test
    public void loggedUserSeesAndSharesTheirPosition() throws Exception {
        scans("mario.rossi@example.com", "mario", 2);
        CollectionSelector s = logIn();
        s.navigationDrawer.toggleDrawer();
        s.navigationDrawer.rankingImage.performClick();
        // The drawer's ranking image starts RankingActivity, and App.started fetches it from the
        // selector.
        RankingActivity r = (RankingActivity) App.started(s);
        RankingFragment f = tab(r, 0);
        // For a logged user the box with the user's own position replaces the guest box, and its
        // label is "Posizione " followed by myPosition.
        assertTrue(App.waitFor(() -> f.topRankingContainer.getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, f.guestContainer.getVisibility());
        assertTrue(f.myPosition > 0 && f.myTotalScans >= 2);
        assertEquals("Posizione " + f.myPosition, ((TextView) f.topRankingContainer.findViewById(R.id.fragment_ranking_my_position_logged_top_ranking_label)).getText().toString());

        r.toolbar.shareButton.performClick();
        App.waitFor(() -> false, 100);
        // Share starts a chooser whose EXTRA_INTENT holds the real share intent. Its text must
        // contain the position, "° - ", the scan total and a newline, and the assertion message
        // prints the whole text.
        Intent chooser = shadowOf(r).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(f.myPosition + "° - " + f.myTotalScans + "\n"));
    }
}
