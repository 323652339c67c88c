/*
 * When the view is clicked, opens the missing-stickers URL that StoreAvailabilityCache holds for
 * the given category and subtype, but only if the listener was built enabled; otherwise the click
 * does nothing.
 */
package collection.selector.actions;

import android.view.View;

import app.analytics.AppHelper;
import app.stores.StoreAvailabilityCache;

import com.weltaren.collectors.collectionSelector.CollectionSelector;

public class FirstActionClickListener implements View.OnClickListener {
    public final CollectionSelector selector;
    public final Boolean enabled;
    public final String category;
    public final String subtype;

    public FirstActionClickListener(CollectionSelector selector, Boolean enabled, String category, String subtype, Boolean usesURI) {

        this.selector = selector;
        this.enabled = enabled;
        this.category = category;
        this.subtype = subtype;
    }

    @Override
    public void onClick(View v) {

        if (this.enabled) {

            // The URL is looked up at click time, not at construction, so it reflects the cache's
            // contents when the user taps.
            String missingStickerUrl = StoreAvailabilityCache.getInstance().getMissingStickersUrl(this.category, this.subtype);
            AppHelper.openUrl(AppHelper.currentActivity, missingStickerUrl);
        }
    }
}
