/*
 * Runs when the user confirms deleting a collection. It cancels the dialog, hides the loader and
 * deletes up to four locally stored files for that collection under the current country and
 * language. It then resets the item's state in the pager adapter and logs analytics events. Each
 * file path comes from a Collection lookup, and a null path means that file is skipped.
 */
package collection.selector.actions;

import android.content.DialogInterface;

import com.weltaren.collectors.BaseFragmentActivity;
import com.weltaren.collectors.collectionSelector.CollectionPagerAdapter;
import com.weltaren.common.data.Collection;

import app.analytics.AnalyticsTracker;
import app.country.Countries;
import app.i18n.LanguageManager;

import java.io.File;

import m.a.c_2;

public class DeleteCollectionListener implements DialogInterface.OnClickListener {
    public final c_2 collection;
    public final CollectionPagerAdapter.ViewHolder listener;
    public final CollectionPagerAdapter pagerAdapter;

    public DeleteCollectionListener(CollectionPagerAdapter pagerAdapter, CollectionPagerAdapter.ViewHolder listener, c_2 collection) {

        this.pagerAdapter = pagerAdapter;
        this.listener = listener;
        this.collection = collection;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();

        BaseFragmentActivity activity = (BaseFragmentActivity) this.pagerAdapter.activity;
        activity.hideCollectionLoader();

        // Country and language are read from the singletons at click time, so the paths resolved
        // below match the current settings rather than those in effect when the dialog was built.
        String country = Countries.getInstance().selectedCountry;
        String language = LanguageManager.getInstance().currentLanguage;

        String jsonPath = Collection.findCollectionPath(collection, country, language);
        // The boolean returned by delete() is not checked, so the remaining files are still
        // attempted and the state reset still happens whether or not this file was removed.
        if (jsonPath != null) {
            File jsonFile = new File(jsonPath);
            jsonFile.delete();
        }

        String groupsPath = Collection.findGroupsPath(collection, country, language);
        if (groupsPath != null) {
            File groupsFile = new File(groupsPath);
            groupsFile.delete();
        }

        String checklistPath = Collection.findChecklistPath(collection, country, language);
        if (checklistPath != null) {
            File checklistFile = new File(checklistPath);
            checklistFile.delete();
        }

        String paniniGroupsPath = Collection.findPaniniGroupsPath(collection, country, language);
        if (paniniGroupsPath != null) {
            File paniniGroupsFile = new File(paniniGroupsPath);
            paniniGroupsFile.delete();
        }

        // Passes 0 as the new state for this holder once the files are gone.
        this.pagerAdapter.setItemState(listener, 0);

        // Send analytics event.
        AnalyticsTracker.trackCustomEvent("album", "delete",
                Collection.getCollectionId(collection), 0, "Collection Selector");
        AnalyticsTracker.trackEvent("album", "delete",
                Collection.getCollectionId(collection));
    }
}
