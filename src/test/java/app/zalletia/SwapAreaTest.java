package app.zalletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import android.widget.ListView;

import app.checklist.ChecklistFragment;
import app.swap.friends.FriendListFragment;
import app.swap.sent.SwapRecivedDetailFragment;
import app.swap.sent.SwapRecivedListFragment;
import app.swap.sent.SwapSentDetailFragment;
import app.swap.sent.SwapSentListFragment;
import app.swap.area.SwapAddressFragment;
import app.swap.area.SwapDisclaimerFragment;

import auth.passport.login.PassportLoginFragment;

import com.weltaren.collectors.R;
import com.weltaren.collectors.collection.CollectionActivity;
import com.weltaren.collectors.loginsystem.LoginFactory;
import com.weltaren.common.data.Collection;
import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;

import swap.friend.detail.FriendDetailFragment;
import zalletia.gotmissing.GotMissingFragment;
import zalletia.gotmissing.pages.MissingTabFragment;
import zalletia.rules.SwapRulesFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.App;
import support.Shop;

/** Checklist sync and the swap area of a collection with CeloManca on, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SwapAreaTest {

    private CollectionActivity activity;

    @Before
    public void setUp() throws Exception {
        App.start();
        Shop.locale("IT", "it");
        App.backend().setCelomancaOnline(true);
        activity = App.openCollection("it25");
    }

    @After
    public void tearDown() {
        App.backend().setCelomancaOnline(false);
    }

    /** Fills the app's Passport login form shown in the fragment container and closes its alert. */
    private void logInThroughForm(String email) {
        assertTrue("login form", App.waitFor(() -> shown() instanceof PassportLoginFragment, 5000));
        ((EditText) activity.findViewById(R.id.name)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText("Password1");
        activity.findViewById(R.id.send).performClick();
        assertTrue(App.waitFor(() -> "Accesso eseguito.".equals(Shop.dialog()), 10000));
        Shop.press(DialogInterface.BUTTON_POSITIVE);
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private ChecklistFragment openChecklist(String screen) {
        activity.navigateTo(screen);
        ChecklistFragment[] found = new ChecklistFragment[1];
        assertTrue(App.waitFor(() -> (found[0] = (ChecklistFragment) activity.getSupportFragmentManager().findFragmentByTag("ChecklistFragment")) != null
                && found[0].getView() != null, 5000));
        return found[0];
    }

    /** Logged in, the swap filter's swap-area button syncs and opens the swap area. */
    private ZalleTiaFragment openSwapArea(String email, String... duplicates) {
        activity.navigateTo("open.login");
        logInThroughForm(email);
        own(2, duplicates);
        ChecklistFragment checklist = openChecklist("open.checklist.swap");
        checklist.getView().findViewById(R.id.option_swap_area).performClick();
        ZalleTiaFragment[] area = new ZalleTiaFragment[1];
        assertTrue("swap area opened", App.waitFor(() -> (area[0] = (ZalleTiaFragment) activity.getSupportFragmentManager().findFragmentByTag("SWAP_AREA_FARGMENT")) != null
                && area[0].getView() != null, 15000));
        // the server had no checklist yet: it was created and filled
        assertEquals("Sincronizzare la tua collezione?", Shop.dialog());
        Shop.press(DialogInterface.BUTTON_POSITIVE);
        return area[0];
    }

    /** The fragment of this type with a view, in the activity or any nested fragment manager. */
    private <T extends Fragment> T page(ZalleTiaFragment area, Class<T> type) {
        Object[] found = new Object[1];
        assertTrue(type.getSimpleName() + " page", App.waitFor(() -> (found[0] = find(activity.getSupportFragmentManager().getFragments(), type)) != null, 10000));
        return type.cast(found[0]);
    }

    private static Fragment find(List<Fragment> fragments, Class<?> type) {
        for (Fragment f : new ArrayList<>(fragments)) {
            if (type.isInstance(f) && f.getView() != null && f.isAdded()) return f;
            Fragment inner = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** Local counts of stickers by number, saved as the checklist grid saves them (dirty), after the login. */
    private void own(int count, String... numbers) {
        Collection c = ((com.weltaren.collectors.MyApplication) activity.getApplication()).collection;
        for (String n : numbers) {
            Collection.Metadata md = c.getMetadata(c.stickers.optJSONObject(n));
            md.count = count;
            md.dirty = true;
        }
        c.saveMetadata();
    }

    /** Through disclaimer and address to the three swap pages. */
    private ZalleTiaFragment swapPages(String email, String... duplicates) {
        ZalleTiaFragment area = openSwapArea(email, duplicates);
        page(area, SwapDisclaimerFragment.class).getView().findViewById(R.id.accept_disclaimer).performClick();
        SwapAddressFragment address = page(area, SwapAddressFragment.class);
        assertTrue(App.waitFor(() -> address.loaderView.getVisibility() != android.view.View.VISIBLE, 10000));
        address.addressEdit.setText("Via Roma 1");
        address.cityEdit.setText("Modena");
        address.postalCodeEdit.setText("41121");
        address.regionEdit.setText("MO");
        address.phoneEdit.setText("059000000");
        address.termsRadio.performClick();
        address.privacyRadio.performClick();
        address.saveButton.performClick();
        assertTrue("swap pages", App.waitFor(() -> area.sections.size() == 3, 10000));
        return area;
    }

    /**
     * Sync logged out asks for the Passport login and retries after it: CeloManca logs in with the
     * Passport token, the missing server checklist is created and filled, the dirty flags clear.
     * A later sync takes the server's quantity for a sticker without local edits.
     */
    @Test
    public void syncAsksForLoginThenCreatesMergesAndClearsDirtyFlags() {
        ChecklistFragment checklist = openChecklist("open.checklist.all");
        Collection collection = checklist.collection;
        m.a.c_2 sticker = collection.stickers.optJSONObject("1");
        collection.getMetadata(sticker).count = 3;
        collection.getMetadata(sticker).dirty = true;
        collection.saveMetadata();
        checklist.getView().findViewById(R.id.sync_button).performClick();
        logInThroughForm("mario.rossi@example.com");
        assertTrue("dirty flags cleared", App.waitFor(() -> !collection.hasDirtyMetadata(), 15000));
        assertTrue("CeloManca login kept", CeloMancaServices.getInstance(activity).hasUserLogin());

        collection.getMetadata(sticker).count = 0;
        collection.saveMetadata();
        checklist.getView().findViewById(R.id.sync_button).performClick();
        assertTrue("server quantity merged", App.waitFor(() -> collection.getMetadata(sticker).count == 3, 15000));
    }

    /** Disclaimer -> accept -> address (none stored) -> fill and save -> the three swap pages. */
    @Test
    public void swapAreaStepsThroughDisclaimerAndAddressToTheSwapPages() {
        ZalleTiaFragment area = openSwapArea("mario.rossi@example.com");
        assertEquals("Policy Area Scambio", area.sections.get(0).resTitle);
        SwapDisclaimerFragment disclaimer = page(area, SwapDisclaimerFragment.class);
        disclaimer.getView().findViewById(R.id.accept_disclaimer).performClick();
        assertTrue(App.waitFor(() -> "Modifica Indirizzo".equals(area.sections.get(0).resTitle), 10000));

        SwapAddressFragment address = page(area, SwapAddressFragment.class);
        assertTrue("address loaded", App.waitFor(() -> address.loaderView.getVisibility() != android.view.View.VISIBLE, 10000));
        assertEquals("mario", address.usernameView.getText().toString());
        assertTrue("countries from the swap view", address.countrySpinner.getAdapter().getCount() > 0);
        assertEquals(java.util.Arrays.asList("Italia", "San Marino", "Città del Vaticano"), address.countryNames);
        address.addressEdit.setText("Via Roma 1");
        address.cityEdit.setText("Modena");
        address.postalCodeEdit.setText("41121");
        address.regionEdit.setText("MO");
        address.phoneEdit.setText("059000000");
        address.termsRadio.performClick();
        address.privacyRadio.performClick();
        assertTrue(address.saveButton.isEnabled());
        address.privacyLabel.performClick();
        android.content.Intent[] opened = new android.content.Intent[1];
        assertTrue(App.waitFor(() -> (opened[0] = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity()) != null, 10000));
        assertTrue(opened[0].getDataString().endsWith("/celomanca/pages/privacy.htm"));

        // The service down: the save reports it and uncovers the form, which saves once it is back.
        App.backend().failWith("/celomanca/api/user", 503);
        address.saveButton.performClick();
        assertTrue(App.waitFor(() -> Shop.dialog() != null, 10000));
        Shop.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(android.view.View.INVISIBLE, address.loaderView.getVisibility());
        App.backend().clearFailures();
        address.saveButton.performClick();
        assertTrue("swap pages", App.waitFor(() -> area.sections.size() == 3, 10000));
    }

    /** The session ends while the swap area is in the background: on return it shows the login page, not the old swap pages. */
    @Test
    public void sessionEndedWhilePausedShowsTheLoginPageOnReturn() {
        ZalleTiaFragment area = swapPages("mario.rossi@example.com");
        // the activity's onPause and onPostResume hand these to its fragments
        activity.getSupportFragmentManager().dispatchPause();
        LoginFactory.getInstance().getLoginHandler().logout2();
        activity.getSupportFragmentManager().dispatchResume();
        assertEquals(1, area.sectionsAdapter.getCount());
        assertTrue(page(area, PassportLoginFragment.class).isAdded());
        assertNull(find(activity.getSupportFragmentManager().getFragments(), GotMissingFragment.class));
    }

    /**
     * The missing list comes from the server's checklist and is refreshed by its tab; the got tab
     * loads the duplicates and the configuration: under min_swap_stickers (3) swapping stays off.
     */
    @Test
    public void gotMissingListsLoadAndTooFewDuplicatesKeepSwappingOff() {
        ZalleTiaFragment area = swapPages("mario.rossi@example.com", "4", "7");
        assertTrue("missings", App.waitFor(() -> area.missingStickers.missings.size() == 34, 10000));
        GotMissingFragment gotMissing = page(area, GotMissingFragment.class);
        gotMissing.getView().findViewById(R.id.missing).performClick();
        assertTrue(App.waitFor(() -> ((ListView) page(area, MissingTabFragment.class).getView().findViewById(R.id.missing_list_view)).getAdapter().getCount() == 34, 10000));

        page(area, GotMissingFragment.class).getView().findViewById(R.id.got).performClick();
        assertTrue("gots", App.waitFor(() -> area.gotStickers.missings.size() == 2 && !area.configPending, 10000));
        assertEquals("Non hai abbastanza figurine da scambiare.", Shop.dialog());
        assertFalse(ZalleTiaFragment.canSwap);
        assertFalse(page(area, GotMissingFragment.class).getView().findViewById(R.id.swap).isEnabled());
    }

    /**
     * With three duplicates giulia lacks, the swap button finds her as a partner (she has
     * duplicates mario lacks); the proposal is created and shows in the sent list, whose detail
     * resends the e-mail and, after the confirmation, cancels the swap.
     */
    @Test
    public void findPartnerProposeThenResendAndCancelTheSentSwap() {
        ZalleTiaFragment area = swapPages("mario.rossi@example.com", "4", "7", "8");
        page(area, GotMissingFragment.class).getView().findViewById(R.id.got).performClick();
        assertTrue("canSwap", App.waitFor(() -> !area.configPending && ZalleTiaFragment.canSwap, 10000));
        android.view.View swap = page(area, GotMissingFragment.class).getView().findViewById(R.id.swap);
        assertTrue(swap.isEnabled());
        swap.performClick();

        FriendListFragment friends = page(area, FriendListFragment.class);
        ListView list = friends.getView().findViewById(R.id.swap_friend_list);
        assertTrue("partners", App.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        FriendDetailFragment detail = page(area, FriendDetailFragment.class);
        assertEquals("giulia", detail.friend.friend_user_details.nickname);
        detail.getView().findViewById(R.id.contact_friend).performClick();
        assertEquals("Iniziare lo scambio?", Shop.dialog());
        Shop.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue("proposed", App.waitFor(() -> find(activity.getSupportFragmentManager().getFragments(), FriendDetailFragment.class) == null, 10000));
        assertEquals("Scambio richiesto.", Shop.dialog());
        Shop.press(DialogInterface.BUTTON_POSITIVE);

        area.sectionsPager.setCurrentItem(1);
        assertTrue("sent", App.waitFor(() -> area.sentSwaps.swapsSent.size() == 1, 10000));
        ListView sent = page(area, SwapSentListFragment.class).getView().findViewById(R.id.sent_list_view);
        assertTrue(App.waitFor(() -> sent.getAdapter().getCount() == 1, 5000));
        sent.performItemClick(sent.getAdapter().getView(0, null, sent), 0, 0);
        SwapSentDetailFragment sentDetail = page(area, SwapSentDetailFragment.class);
        sentDetail.getView().findViewById(R.id.send_email_button).performClick();
        assertTrue("mail resent", App.waitFor(() -> "Scambio richiesto.".equals(Shop.dialog()), 10000));
        Shop.press(DialogInterface.BUTTON_POSITIVE);

        sentDetail.getView().findViewById(R.id.cancel_swap_button).performClick();
        Shop.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue("detail closed", App.waitFor(() -> find(activity.getSupportFragmentManager().getFragments(), SwapSentDetailFragment.class) == null, 10000));
        area.sectionsPager.setCurrentItem(0);
        area.sectionsPager.setCurrentItem(1);
        assertTrue("cancelled", App.waitFor(() -> area.sentSwaps.swapsSent.size() == 1 && "6".equals(area.sentSwaps.swapsSent.get(0).stato), 10000));
    }

    /** giulia's open proposal to mario (seeded in the stand-in), opened from the received page of the swaps section. */
    private SwapRecivedDetailFragment openReceivedSwap(ZalleTiaFragment area) {
        area.sectionsPager.setCurrentItem(1);
        assertTrue("received", App.waitFor(() -> area.receivedSwaps.swapsRecived.size() == 1, 10000));
        ListView list = page(area, SwapRecivedListFragment.class).getView().findViewById(R.id.sent_list_view);
        assertTrue(App.waitFor(() -> list.getAdapter().getCount() == 1, 5000));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        SwapRecivedDetailFragment detail = page(area, SwapRecivedDetailFragment.class);
        assertEquals("giulia", detail.swapRecived.nickname_proponente);
        return detail;
    }

    /** Accepting closes the detail; back on the swap area the list reloads with the swap accepted. */
    @Test
    public void receivedSwapOpenedFromTheListAndAccepted() {
        ZalleTiaFragment area = swapPages("mario.rossi@example.com");
        openReceivedSwap(area).acceptButton.performClick();
        assertTrue("detail closed", App.waitFor(() -> find(activity.getSupportFragmentManager().getFragments(), SwapRecivedDetailFragment.class) == null, 10000));
        assertTrue("accepted", App.waitFor(() -> "2".equals(area.receivedSwaps.swapsRecived.get(0).stato)
                && App.screenTexts(activity).contains("Accettato"), 10000));
    }

    /** Refusing closes the detail and the reloaded list has the swap refused. */
    @Test
    public void receivedSwapDenied() {
        ZalleTiaFragment area = swapPages("mario.rossi@example.com");
        openReceivedSwap(area).denyButton.performClick();
        assertTrue("detail closed", App.waitFor(() -> find(activity.getSupportFragmentManager().getFragments(), SwapRecivedDetailFragment.class) == null, 10000));
        assertTrue("refused", App.waitFor(() -> "5".equals(area.receivedSwaps.swapsRecived.get(0).stato), 10000));
    }

    /** The rules page loads the rules address and fills in the configured limits once loaded. */
    @Test
    public void rulesPageFillsInTheConfiguredLimits() {
        ZalleTiaFragment area = swapPages("mario.rossi@example.com");
        area.sectionsPager.setCurrentItem(2);
        SwapRulesFragment rules = page(area, SwapRulesFragment.class);
        android.webkit.WebView web = rules.getView().findViewById(R.id.swap_area_rules_webview);
        assertTrue("rules page loading", App.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 10000));
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        String script = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("'[MIN_SWAP_STICKERS]','3'") && script.contains("'[MAX_SWAP_STICKERS]','20'"));
    }
}
