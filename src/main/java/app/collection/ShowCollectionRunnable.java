package app.collection;

import com.weltaren.collectors.collectionSelector.CollectionPagerAdapter;

import collection.selector.actions.CollectionSelectorState;

/**
 * Runs after all update checks have answered. updated[0] says whether any of them reported an
 * update.
 */
public class ShowCollectionRunnable implements Runnable {

    public final BaseHttpHandler handler;
    public final BaseHttpHandler.HttpCallback callback;
    public final boolean[] updated;

    public ShowCollectionRunnable(BaseHttpHandler handler, BaseHttpHandler.HttpCallback callback, boolean[] updated) {
        this.handler = handler;
        this.callback = callback;
        this.updated = updated;
    }

    public void run() {
        if (this.callback != null) {
            boolean update = this.updated[0];
            // callback must be a CollectionSelectorState, or the cast throws.
            CollectionSelectorState updateCallback = (CollectionSelectorState) this.callback;
            updateCallback.selector.hideCollectionLoader();
            CollectionPagerAdapter adapter = updateCallback.pagerAdapter;
            // Stored before acting, so the adapter reflects the result either way.
            adapter.updateAvailable = update;
            // open the collection directly, or update it first when the server reports changes
            if (!update) {
                updateCallback.selector.openCollection(updateCallback.collection);
            } else {
                // Downloaded again like a tapped download, which opens the collection once written.
                adapter.pendingDownload = true;
                adapter.downloadCollection(updateCallback.context, updateCallback.listener, updateCallback.collection);
            }
        }
    }
}
