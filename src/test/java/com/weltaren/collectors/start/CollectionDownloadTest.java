/*
 * Exercises CollectionSelector's collection rows against the local backend. position() finds an
 * adapter index by the items' id field, row() turns that index into the list child, and file()
 * derives the collection and groups file paths for country IT and language en. opened() waits for
 * the selector to start CollectionActivity with request code 4440 and returns that activity. The
 * tests cover a first download, reopening a downloaded collection after an update check, and
 * deleting one.
 */
package com.weltaren.collectors.start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;

import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;
import com.weltaren.collectors.collection.CollectionActivity;
import com.weltaren.collectors.collectionSelector.CollectionSelector;
import com.weltaren.common.data.Collection;

import java.io.File;
import java.io.FileOutputStream;

import m.a.c_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import support.App;

/** Download, open, update check and delete of a collection from CollectionSelector's rows. */
@RunWith(RobolectricTestRunner.class)
public class CollectionDownloadTest {

    @Before
    public void setUp() throws Exception {
        App.start();
    }

    private static int position(CollectionSelector selector, String id) {
        // A linear search over the adapter items; if no item has the id, an AssertionError naming
        // it fails the test.
        for (int i = 0; i < selector.pagerAdapter.getCount(); i++) {
            if (id.equals(((c_2) selector.pagerAdapter.getItem(i)).t("id"))) return i;
        }
        throw new AssertionError("no " + id);
    }

    private static View row(CollectionSelector selector, String id) {
        // The adapter index is used as the child index, which assumes the list's child views start
        // at the first row and line up with adapter positions.
        return selector.listView.getChildAt(position(selector, id));
    }

    private static File file(CollectionSelector selector, String id, boolean groups) {
        c_2 json = (c_2) selector.pagerAdapter.getItem(position(selector, id));
        // The groups flag chooses between getGroupsPath and getCollectionPath for the same item,
        // both for IT and en.
        return new File(groups ? Collection.getGroupsPath(json, "IT", "en") : Collection.getCollectionPath(json, "IT", "en"));
    }

    /** CollectionActivity as the selector started it (request 4440), once it has been started. */
    private static CollectionActivity opened(CollectionSelector selector) {
        // The wait allows up to 20 s for the download or update check. peek leaves the started
        // intent queued, so App.started can still take it afterwards.
        assertTrue(App.waitFor(() -> shadowOf(selector).peekNextStartedActivity() != null, 20000));
        assertEquals(4440, shadowOf(selector).peekNextStartedActivityForResult().requestCode);
        return (CollectionActivity) App.started(selector);
    }

    @Test
    public void downloadShowsProgressWritesTheFilesAndOpensTheCollection() {
        CollectionSelector selector = App.launch();
        View row = row(selector, "it25");
        row.findViewById(R.id.collection_item_title_ico_download).performClick();
        // The loader shows as soon as the download icon is clicked, before the collection activity
        // is started.
        assertEquals(View.VISIBLE, row.findViewById(R.id.collection_item_title_ico_loader).getVisibility());

        CollectionActivity activity = opened(selector);
        // Once the collection is open, the selector's progress bar stands at 100 and is shown, and
        // both files exist. The row then offers removal, and the loaded it25 collection has 36
        // missing stickers.
        assertEquals(100, ((ProgressBar) selector.findViewById(R.id.progressBar)).getProgress());
        assertTrue("the selector's progress bar is shown", selector.findViewById(R.id.progressBar).isShown());
        assertTrue(file(selector, "it25", false).isFile());
        assertTrue(file(selector, "it25", true).isFile());
        assertEquals(View.VISIBLE, row.findViewById(R.id.collection_item_title_ico_remove).getVisibility());
        Collection collection = ((MyApplication) activity.getApplication()).collection;
        assertEquals("it25", collection.getCollectionIdValue());
        assertEquals(36, collection.missing.size());
    }

    @Test
    public void aDownloadedCollectionOpensAfterTheUpdateCheckAndIsFetchedAgainWhenChanged() throws Exception {
        // App.openCollection prepares uk25 as already downloaded.
        App.openCollection("uk25");
        CollectionSelector selector = App.launch();
        File list = file(selector, "uk25", false);
        long length = list.length();
        // The file gets an old timestamp, and the row click shows the spinning loader during the
        // update check. Afterwards the timestamp is unchanged, so the check did not rewrite a file
        // that matched.
        list.setLastModified(1000000L);
        row(selector, "uk25").performClick();
        assertEquals(View.VISIBLE, selector.findViewById(R.id.collection_spinning_loader).getVisibility());
        CollectionActivity activity = opened(selector);
        assertEquals(1000000L, list.lastModified());
        assertEquals("uk25", ((MyApplication) activity.getApplication()).collection.getCollectionIdValue());

        // Overwriting the list with "[]" makes the local copy differ. The next open must fetch it
        // again, restoring the original length and giving 32 missing stickers.
        try (FileOutputStream out = new FileOutputStream(list)) {
            out.write("[]".getBytes());
        }
        selector = App.launch();
        row(selector, "uk25").performClick();
        activity = opened(selector);
        assertEquals(length, list.length());
        assertEquals(32, ((MyApplication) activity.getApplication()).collection.missing.size());
    }

    @Test
    public void deleteRemovesTheFilesAndTheRowOffersTheDownloadAgain() {
        App.openCollection("uk25");
        CollectionSelector selector = App.launch();
        View row = row(selector, "uk25");
        row.findViewById(R.id.collection_item_title_ico_remove).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the positive button of the confirmation dialog, the 100 ms wait gives the removal
        // time to happen before the files are checked.
        App.waitFor(() -> false, 100);
        assertFalse(file(selector, "uk25", false).exists());
        assertFalse(file(selector, "uk25", true).exists());
        assertEquals(View.VISIBLE, row.findViewById(R.id.collection_item_title_ico_download).getVisibility());
        // The adapter item of uk25 must no longer count as complete for IT and en.
        assertFalse(Collection.isComplete((c_2) selector.pagerAdapter.getItem(position(selector, "uk25")), "IT", "en"));
    }
}
