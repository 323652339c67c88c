package app.collection;

import com.weltaren.collectors.collectionSelector.CollectionPagerAdapter;

import ui.selector.UpdateCheckCallback;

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
            // callback must be an UpdateCheckCallback, or the cast throws.
            UpdateCheckCallback updateCallback = (UpdateCheckCallback) this.callback;
            updateCallback.host.hideLoading();
            CollectionPagerAdapter adapter = updateCallback.adapter;
            // Stored before acting, so the adapter reflects the result either way.
            adapter.updateAvailable = update;
            // open the collection directly, or update it first when the server reports changes
            if (!update) {
                updateCallback.host.openCollection(updateCallback.collection);
            } else {
                adapter.startUpdate(updateCallback.container, updateCallback.position, updateCallback.collection);
            }
        }
    }
}
