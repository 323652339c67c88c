/*
 * Robolectric tests of the collection host activity and its side menu. A test opens the
 * collection, acts on the toolbar, the drawer or child results, and then checks which fragment or
 * intent followed. names flattens the drawer's groups into the ordered entry names that the
 * assertions compare. click finds an entry by name, converts its group and child index to a flat
 * list position and performs the same item click a tap would. The last test checks the drawer's
 * guest menu on the collection selector.
 */
package com.weltaren.collectors.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import app.dialog.AlertDialogHelper;

import app.checklist.ChecklistFragment;
import app.sidemenu.SideGroup;
import app.sidemenu.SideItem;
import auth.passport.login.PassportLoginFragment;

import com.weltaren.collectors.R;
import com.weltaren.collectors.collection.promocode.PromoCodeActivity;
import com.weltaren.collectors.collectionSelector.CollectionSelector;
import com.weltaren.collectors.information.InformationActivity;
import com.weltaren.collectors.loginsystem.panini_passport.profile.PassportProfileActivity;
import com.weltaren.collectors.ranking.RankingActivity;
import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.App;

@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

    @Before
    public void setUp() throws Exception {
        App.start();
    }

    /** Collection host: the dashboard first; child results 8880 + action and 8881 are honoured. */
    @Test
    public void hostShowsDashboardAndFollowsChildResults() {
        CollectionActivity a = Screens.open();
        // The dashboard is recognised by the BadgesFragment tag being present right after opening.
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("BadgesFragment"));
        assertEquals(36, Screens.collection(a).stickers.length());

        a.navigateTo("open.promocodes");
        Intent promo = Screens.next(a);
        assertEquals(PromoCodeActivity.class.getName(), promo.getComponent().getClassName());
        // The child returns SWITCH_TAB_RESULT with an action extra, and the host must then go to
        // that screen.
        shadowOf(a).receiveResult(promo, CollectionActivity.SWITCH_TAB_RESULT, new Intent().putExtra("action", "open.checklist.missing"));
        App.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("ChecklistFragment") != null, 1000);
        // The missing checklist corresponds to filter value 2.
        assertEquals(2, ((ChecklistFragment) a.getSupportFragmentManager().findFragmentByTag("ChecklistFragment")).filter);

        a.navigateTo("open.information");
        // A child result of 8881 must end the host and pass the same code on as its own result.
        shadowOf(a).receiveResult(Screens.next(a), 8881, null);
        assertTrue(a.isFinishing());
        assertEquals(8881, shadowOf(a).getResultCode());
    }

    /** Side menu: opened from the toolbar, entries by the collection's and store's conditions, each runs navigateTo. */
    @Test
    public void sideMenuEntriesOpenTheirScreens() {
        CollectionActivity a = Screens.open();
        NavigationDrawerFragment drawer = a.navigationDrawer;
        a.toolbar.findViewById(R.id.btn_sidemenu).performClick();
        assertTrue(drawer.isDrawerOpen());
        // it25 in Italy: store, missing-stickers web, ranking (image recognition) and promo codes; no
        // orders, muretto (10 scans) nor buy stickers (20 owned) yet; the cart is never listed
        assertEquals(Arrays.asList("open.badges", "open.checklist", "open.albums", "open.information",
                "open.alternative.store", "open.missing.stickers", "open.ranking", "open.promocodes", "open.settings"), names(drawer));
        // guest header while nobody is signed in
        assertEquals(View.VISIBLE, drawer.guestHeader.getVisibility());

        click(drawer, "open.information");
        assertEquals(InformationActivity.class.getName(), Screens.next(a).getComponent().getClassName());
        // Choosing an entry closes the drawer as well as starting the screen.
        assertFalse(drawer.isDrawerOpen());

        // 20 owned stickers (buy_stickers_threshold) add buy stickers when the menu opens again
        Screens.own(Screens.collection(a), 20);
        // The entries are only rebuilt when the drawer opens again, which is why it is toggled
        // after the count changes.
        drawer.toggleDrawer();
        assertTrue(names(drawer).contains("open.buystickers"));
        click(drawer, "open.buystickers");
        assertEquals(Screens.collection(a).collection.t("buy_stickers_url"), Screens.next(a).getDataString());

        // header: the guest login entry opens the store's (Passport) login over the collection
        drawer.toggleDrawer();
        drawer.guestLoginLabel.performClick();
        App.waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PassportLoginFragment, 1000);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PassportLoginFragment);
    }

    /** Side menu header: guest login, then the logged header with the account's name, profile, ranking and logout. */
    @Test
    public void sideMenuHeaderFollowsLogin() {
        CollectionActivity a = Screens.open();
        NavigationDrawerFragment drawer = a.navigationDrawer;
        // The drawer is opened first so that the guest login label can be clicked.
        drawer.toggleDrawer();
        drawer.guestLoginLabel.performClick();
        App.waitFor(() -> a.findViewById(R.id.send) != null, 1000);
        ((EditText) a.findViewById(R.id.name)).setText("mario.rossi@example.com");
        ((EditText) a.findViewById(R.id.password)).setText("Password1");
        a.findViewById(R.id.send).performClick();
        // Login talks to a backend, so the wait is long and also requires the user's first name,
        // which the header text needs.
        assertTrue(App.waitFor(() -> PaniniPassport.getInstance(a).isLoggedIn() && PaniniPassport.getInstance(a).user != null
                && PaniniPassport.getInstance(a).user.firstname != null, 10000));
        // A dialog shown after login is dismissed if present, so it cannot get in the way of the
        // drawer checks.
        if (AlertDialogHelper.currentDialog != null) AlertDialogHelper.currentDialog.dismiss();

        // Closing before toggling guarantees the toggle opens the drawer, which rebuilds the
        // header for the logged-in state.
        if (drawer.isDrawerOpen()) drawer.closeDrawer();
        drawer.toggleDrawer();
        assertEquals(View.VISIBLE, drawer.loggedHeader.getVisibility());
        assertEquals(View.GONE, drawer.guestHeader.getVisibility());
        // The name arrives after the header switches, so it is polled; the current text is the
        // failure message.
        assertTrue(drawer.profileText.getText().toString(), App.waitFor(() -> drawer.profileText.getText().toString().equals("Mario Rossi"), 5000));

        drawer.editProfileButton.performClick();
        assertEquals(PassportProfileActivity.class.getName(), Screens.next(a).getComponent().getClassName());
        drawer.rankingImage.performClick();
        assertEquals(RankingActivity.class.getName(), Screens.next(a).getComponent().getClassName());

        drawer.logoutButton.performClick();
        // Logout must end the session and bring the guest header back at once, with no wait.
        assertFalse(PaniniPassport.getInstance(a).isLoggedIn());
        assertEquals(View.VISIBLE, drawer.guestHeader.getVisibility());
    }

    /**
     * Outside a collection the drawer shows the guest menu: no collection entries; once the list and
     * the stores are in, even on a first start, the Italian store's entries (store, missing-stickers
     * web, ranking); no orders yet, and the cart is never listed.
     */
    @Test
    public void selectorShowsGuestMenu() {
        // Here the drawer belongs to CollectionSelector rather than to a collection.
        CollectionSelector s = App.launch();
        assertEquals(Arrays.asList("open.information", "open.alternative.store", "open.missing.stickers", "open.ranking",
                "open.settings"), names(s.navigationDrawer));
        click(s.navigationDrawer, "open.ranking");
        assertEquals(RankingActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Group order, then child order, matching the order of the rows in the list.
     */
    static List<String> names(NavigationDrawerFragment drawer) {
        List<String> out = new ArrayList<>();
        for (SideGroup g : drawer.sideMenuAdapter.groups) for (SideItem i : g.children) out.add(i.name);
        return out;
    }

    static void click(NavigationDrawerFragment drawer, String name) {
        ExpandableListView list = drawer.drawerList;
        for (int g = 0; g < drawer.sideMenuAdapter.groups.size(); g++) {
            SideGroup group = drawer.sideMenuAdapter.groups.get(g);
            for (int c = 0; c < group.children.size(); c++) {
                if (group.children.get(c).name.equals(name)) {
                    // A child's packed position is converted to its flat row, which counts group
                    // headers and depends on which groups are expanded.
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    // The child index is passed as the row id; no view is passed.
                    list.performItemClick(null, flat, c);
                    return;
                }
            }
        }
        // A missing entry fails the test with its name, instead of the click being silently
        // skipped.
        throw new AssertionError("no side menu entry " + name);
    }
}
