/*
 * Tests the badges dashboard of CollectionActivity: counts and percentage from the owned stickers,
 * medals, gauge taps that open a filtered checklist, the medal detail with its share, and the
 * toolbar share. dashboard builds the state the badge tests need: it owns 9 stickers with one
 * counted three times, saves the metadata, visits the checklist and then the badges page, and
 * waits for it to settle. Screens helpers open the activity, reach its collection and capture
 * shared intents; fragments are found by tag or by the detail container.
 */
package com.weltaren.collectors.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import app.badges.ui.BadgeDetailFragment;
import app.checklist.ChecklistFragment;
import app.i18n.LanguageManager;

import com.weltaren.collectors.R;
import com.weltaren.common.data.Collection;

import it.norrelin.common.utils.CheckableImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.App;

@RunWith(RobolectricTestRunner.class)
public class BadgesTest {

    @Before
    public void setUp() throws Exception {
        App.start();
    }

    /** 9 of 36 owned, one of them three times: counts, 25%, the first medal; gauges open the filtered checklist. */
    private CollectionActivity dashboard() {
        CollectionActivity a = Screens.open();
        Collection c = Screens.collection(a);
        // Screens.own marks 9 stickers of the collection as owned.
        Screens.own(c, 9);
        // A count of 3 on one owned sticker gives 2 spares, the swap number checked below.
        c.getMetadata(c.owned.get(0)).count = 3;
        // Saving before the badges page opens lets it read the new counts.
        c.saveMetadata();
        a.navigateTo("open.checklist.got");
        a.navigateTo("open.badges");
        // Waits 3.5 s so the badges page has filled in.
        Screens.later(3500);
        return a;
    }

    @Test
    public void dashboardCountsMedalsAndGauges() {
        CollectionActivity a = dashboard();
        View v = a.getSupportFragmentManager().findFragmentByTag("BadgesFragment").getView();
        assertEquals("9", text(v, R.id.stat_number_got));
        // 36 stickers minus 9 owned leaves 27 needed.
        assertEquals("27", text(v, R.id.stat_number_need));
        assertEquals("2", text(v, R.id.stat_number_swap));
        // 9 of 36 is 25%.
        assertEquals("25%", text(v, R.id.stat_percent_got));
        // At these counts the first medal is earned and the second is not.
        assertTrue(((CheckableImageView) v.findViewById(R.id.badge_medal_0)).isChecked());
        assertFalse(((CheckableImageView) v.findViewById(R.id.badge_medal_1)).isChecked());

        // The swap gauge opens the checklist with filter 3; the tick gauge further down gives
        // filter 0.
        v.findViewById(R.id.celo_manca_scambio_container).performClick();
        assertEquals(3, checklist(a).filter);
        a.navigateTo("open.badges");
        // The badges fragment is looked up again after navigation before the next click.
        App.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("BadgesFragment") != null, 1000);
        a.getSupportFragmentManager().findFragmentByTag("BadgesFragment").getView().findViewById(R.id.btn_tick).performClick();
        assertEquals(0, checklist(a).filter);
    }

    /** Medal detail: opens on an earned medal, shares its image, closes on tap. */
    @Test
    public void medalDetailSharesItsImageAndCloses() {
        CollectionActivity a = dashboard();
        View v = a.getSupportFragmentManager().findFragmentByTag("BadgesFragment").getView();
        // An unearned medal opens no detail; the short wait lets any posted transaction run first.
        v.findViewById(R.id.badge_medal_1).performClick();
        App.waitFor(() -> false, 100);
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.badges_detail_container));

        v.findViewById(R.id.badge_medal_0).performClick();
        App.waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.badges_detail_container) != null, 1000);
        BadgeDetailFragment detail = (BadgeDetailFragment) a.getSupportFragmentManager().findFragmentById(R.id.badges_detail_container);
        // The detail title ends with the medal's percentage.
        assertTrue(text(detail.getView(), R.id.title).endsWith("(25%)"));

        detail.getView().findViewById(R.id.btn_share).performClick();
        Intent share = Screens.shared(a);
        // The medal is shared as a JPEG through the app's FileProvider, whose authority is the
        // package name plus a fixed suffix.
        assertEquals("image/jpeg", share.getType());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(a.getPackageName() + ".app.android.fileprovider", image.getAuthority());

        // Tapping anywhere on the detail closes it.
        detail.getView().performClick();
        App.waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.badges_detail_container) == null, 1000);
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.badges_detail_container));
    }

    /** The toolbar's share button shares the dashboard text (not the scan action). */
    @Test
    public void toolbarShareSharesDashboard() {
        CollectionActivity a = Screens.open();
        // The toolbar's share button sends the generic share message text.
        a.toolbar.findViewById(R.id.btn_share).performClick();
        App.waitFor(() -> false, 100);
        Intent share = Screens.shared(a);
        assertNotNull(share);
        assertEquals(LanguageManager.getInstance().translate("share.message.generic"), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    static ChecklistFragment checklist(CollectionActivity a) {
        // The wait result is ignored; if the fragment never appears, the method returns null and
        // the caller fails when it reads filter.
        App.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("ChecklistFragment") != null, 1000);
        return (ChecklistFragment) a.getSupportFragmentManager().findFragmentByTag("ChecklistFragment");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
