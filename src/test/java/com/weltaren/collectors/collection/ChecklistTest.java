/*
 * Robolectric tests of the checklist screen of the it25 collection. Each test opens the collection
 * through Screens and marks a number of stickers as owned. It then moves to a checklist filter
 * with navigateTo and reaches the ChecklistFragment through BadgesTest.checklist. From there it
 * drives the grid, pickers, cell buttons, touch preview and share button, and checks the grid
 * count, statistics, saved counts and dialogs. The collection has 36 stickers, so every expected
 * number is derived from that total and the owned count.
 */
package com.weltaren.collectors.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;


import app.checklist.ChecklistAdapter;
import app.checklist.ChecklistFragment;
import app.checklist.GroupSelectorFragment;
import app.checklist.SectionSelectorFragment;
import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;

import com.weltaren.collectors.R;
import com.weltaren.common.data.Collection;

import m.a.c_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.App;

@RunWith(RobolectricTestRunner.class)
public class ChecklistTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from the state that App.start prepares, so counts and choices never
        // carry over between tests.
        App.start();
    }

    /** Grid by filter with its statistics; the filter boxes switch the list. */
    @Test
    public void gridFollowsFilterWithStatistics() {
        CollectionActivity a = Screens.open();
        Collection c = Screens.collection(a);
        // With 36 stickers, 9 owned gives the 9 got, 27 needed and 25% asserted below.
        Screens.own(c, 9);
        // Three copies of one sticker make two spares, which is the "2" swap statistic; only this
        // one sticker has spares.
        c.getMetadata(c.owned.get(0)).count = 3;
        // The count is changed on the metadata after own has already saved, so it has to be saved
        // again before the checklist reads it.
        c.saveMetadata();
        a.navigateTo("open.checklist.got");
        ChecklistFragment f = BadgesTest.checklist(a);
        // The "got" filter lists only the 9 owned stickers.
        assertEquals(9, grid(f).getAdapter().getCount());
        View v = f.getView();
        assertEquals("9", BadgesTest.text(v, R.id.stat_number_got));
        assertEquals("27", BadgesTest.text(v, R.id.stat_number_need));
        assertEquals("2", BadgesTest.text(v, R.id.stat_number_swap));
        assertEquals("25%", BadgesTest.text(v, R.id.stat_percent_got));

        // This container switches the grid to the 27 stickers not owned (36 − 9).
        v.findViewById(R.id.celo_manca_manca_container).performClick();
        assertEquals(27, grid(f).getAdapter().getCount());
        // This container leaves only the one sticker with spares.
        v.findViewById(R.id.celo_manca_scambio_container).performClick();
        assertEquals(1, grid(f).getAdapter().getCount());
    }

    /** Section and sub-section pickers filter the grid; the choice survives the screen resuming. */
    @Test
    public void pickersFilterAndChoiceStaysOnResume() {
        CollectionActivity a = Screens.open();
        Collection c = Screens.collection(a);
        a.navigateTo("open.checklist.all");
        ChecklistFragment f = BadgesTest.checklist(a);
        // Without a section chosen, the "all" filter lists all 36 stickers.
        assertEquals(36, grid(f).getAdapter().getCount());
        // the "all" filter without a section opens the section picker by itself
        App.waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SectionSelectorFragment, 1000);
        SectionSelectorFragment sections = (SectionSelectorFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The test relies on wheel position 2 matching root category index 1.
        String second = c.getRootCategories().get(1);
        sections.wheel.setSelectedItemPosition(2, false);
        sections.getView().findViewById(R.id.done_button).performClick();
        App.waitFor(() -> !(a.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SectionSelectorFragment), 1000);
        ChecklistAdapter adapter = (ChecklistAdapter) grid(f).getAdapter();
        assertEquals(second, adapter.sectionFilter);
        // The filtered count must equal the category index entry whose key is built from the
        // section alone, with every deeper level null.
        assertEquals(c.categoryIndex.get(c.buildCategoryKey(second, null, null, null, null)).size(), adapter.getCount());
        // Guards against a section that holds every sticker, which would let the filter pass
        // without narrowing anything.
        assertTrue(adapter.getCount() < 36);

        f.getView().findViewById(R.id.subsection_button).performClick();
        App.waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof GroupSelectorFragment, 1000);
        GroupSelectorFragment groups = (GroupSelectorFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(second, groups.sectionKey);
        // Position 0 of the group wheel is expected to mean no sub-section filter, shown by the
        // "*all*" value below.
        groups.wheel.setSelectedItemPosition(0, false);
        groups.getView().findViewById(R.id.done_button).performClick();
        // The condition never holds, so this only lets 100 ms of posted work run before the
        // adapter is read.
        App.waitFor(() -> false, 100);
        assertEquals("*all*", ((ChecklistAdapter) grid(f).getAdapter()).groupFilter);

        // Switches the filter to mode 1, so the resume below must keep a filter other than "all"
        // as well as the section.
        f.getView().findViewById(R.id.celo_manca_celo_container).performClick();
        // the screen goes to the background and comes back
        android.app.Instrumentation system = org.robolectric.util.ReflectionHelpers.getField(a, "mInstrumentation");
        system.callActivityOnPause(a);
        system.callActivityOnResume(a);
        App.waitFor(() -> false, 100);
        // The fragment's filter, its section and the adapter's filter mode must all survive pause
        // and resume.
        assertEquals(1, f.filter);
        assertEquals(second, f.sectionFilter);
        assertEquals(1, ((ChecklistAdapter) grid(f).getAdapter()).filterMode);
    }

    /** Plus / minus change and save the counts; the 20th sticker asks to buy stickers. */
    @Test
    public void plusMinusSavedAndBuyStickersAtThreshold() {
        CollectionActivity a = Screens.open();
        Collection c = Screens.collection(a);
        // 19 owned puts the collection one sticker below the count that triggers the buy-stickers
        // dialog.
        Screens.own(c, 19);
        a.navigateTo("open.checklist.missing");
        ChecklistFragment f = BadgesTest.checklist(a);
        GridView grid = grid(f);
        // The missing filter is used, so item 0 is a sticker that is not owned yet.
        c_2 sticker = (c_2) grid.getAdapter().getItem(0);
        // The cell is built once and reused for every click below, so all the clicks change the
        // same sticker.
        View cell = grid.getAdapter().getView(0, null, grid);
        cell.findViewById(R.id.checklist_plus_button).performClick();
        App.waitFor(() -> AlertDialogHelper.currentDialog != null, 1000);
        // reloaded reads the count back from the metadata file, so this proves the click was
        // saved, not only shown.
        assertEquals(1, reloaded(c, sticker));
        assertEquals(20, c.owned.size());
        assertEquals("20", BadgesTest.text(f.getView(), R.id.stat_number_got));
        // The placeholder is filled with 16, the 36 − 20 stickers still missing.
        assertEquals(LanguageManager.getInstance().translate("message.buystickers").replace("[MISSING_STICKERS]", "16"), message());
        // The positive button is expected to open the collection's buy_stickers_url in an
        // ACTION_VIEW intent.
        AlertDialogHelper.currentDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor(() -> false, 100);
        Intent browser = Screens.next(a);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(c.collection.t("buy_stickers_url"), browser.getDataString());

        cell.findViewById(R.id.checklist_plus_button).performClick();
        // A second plus raises the count to 2 without a further dialog being awaited.
        assertEquals(2, reloaded(c, sticker));
        cell.findViewById(R.id.checklist_minus_button).performClick();
        cell.findViewById(R.id.checklist_minus_button).performClick();
        cell.findViewById(R.id.checklist_minus_button).performClick();
        // Three minus clicks from 2 end at 0, so a minus at 0 leaves the count at 0 instead of
        // going negative.
        assertEquals(0, reloaded(c, sticker));
    }

    /** The sticker that reaches 25% earns a medal: the dialog's yes opens the badges. */
    @Test
    public void badgeGainedOpensBadges() {
        CollectionActivity a = Screens.open();
        Collection c = Screens.collection(a);
        // 8 owned plus the one click below makes 9 of 36, exactly the 25% at which a medal is
        // earned.
        Screens.own(c, 8);
        a.navigateTo("open.checklist.missing");
        ChecklistFragment f = BadgesTest.checklist(a);
        GridView grid = grid(f);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.checklist_plus_button).performClick();
        App.waitFor(() -> AlertDialogHelper.currentDialog != null, 1000);
        assertEquals(LanguageManager.getInstance().translate("message.badge.gained"), message());
        AlertDialogHelper.currentDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Badges opening is detected by the BadgesFragment tag, and currentScreen must then report
        // the badges screen.
        App.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("BadgesFragment") != null, 1000);
        assertEquals("open.badges", a.currentScreen);
    }

    /** Touching an owned sticker's thumbnail shows its large image; releasing hides it. */
    @Test
    public void touchPreviewsSticker() {
        CollectionActivity a = Screens.open();
        Screens.own(Screens.collection(a), 3);
        a.navigateTo("open.checklist.got");
        ChecklistFragment f = BadgesTest.checklist(a);
        GridView grid = grid(f);
        // The thumbnail is taken from a freshly built cell under the "got" filter, where it must
        // be visible.
        View thumb = grid.getAdapter().getView(0, null, grid).findViewById(R.id.checklist_image_placeholder);
        assertEquals(View.VISIBLE, thumb.getVisibility());
        long t = SystemClock.uptimeMillis();
        // The touch lands at (1, 1) inside the thumbnail with no meta state; a press alone must
        // show the large image.
        thumb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.expanded_image).getVisibility());
        // The preview's picture loads in the background; release once it is in, as a finger would.
        App.waitFor(() -> ((android.widget.ImageView) a.findViewById(R.id.expanded_image)).getDrawable() != null, 5000);
        // The release uses the same down time, 50 ms later, as a real touch sequence would.
        thumb.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // The fake clock is advanced so that the posted hiding work can finish before the
        // visibility is checked.
        Screens.later(1000);
        assertEquals(View.GONE, a.findViewById(R.id.expanded_image).getVisibility());
    }

    /** The toolbar's share button shares the list of the chosen filter. */
    @Test
    public void toolbarShareSharesTheList() {
        CollectionActivity a = Screens.open();
        Collection c = Screens.collection(a);
        Screens.own(c, 2);
        a.navigateTo("open.checklist.got");
        BadgesTest.checklist(a);
        a.toolbar.findViewById(R.id.btn_share).performClick();
        App.waitFor(() -> false, 100);
        // The expected text fills the template with the title and the two owned sticker numbers,
        // in owned order, joined by ", ".
        String expected = LanguageManager.getInstance().translate("share.message.got")
                .replace("[COLLECTIONTITLE]", c.getTitle())
                .replace("[GOTSTICKERS]", c.getStickerNumber(c.owned.get(0)) + ", " + c.getStickerNumber(c.owned.get(1)));
        // Screens.shared unwraps the chooser, so this compares the text of the intent that is
        // actually shared.
        assertEquals(expected, Screens.shared(a).getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * The message of the dialog that AlertDialogHelper tracks as current, read through its
     * Robolectric shadow.
     */
    static String message() {
        return org.robolectric.Shadows.shadowOf(AlertDialogHelper.currentDialog).getMessage().toString();
    }

    /**
     * The id is spelled exactly as in the layout resources.
     */
    static GridView grid(ChecklistFragment f) {
        return (GridView) f.getView().findViewById(R.id.checklistGridVIew);
    }

    /** The count as saved: read back from the metadata file. */
    static int reloaded(Collection c, c_2 sticker) {
        // Reloading first makes the count come from storage rather than from the metadata held in
        // memory.
        c.reload();
        return c.getMetadata(sticker).count;
    }
}
