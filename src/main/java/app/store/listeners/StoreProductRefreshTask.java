package app.store.listeners;

import com.weltaren.collectors.storeOnline.StoreOnlineProductListActivity;

public class StoreProductRefreshTask implements Runnable {
    public final StoreOnlineProductListActivity activity;

    public StoreProductRefreshTask(StoreOnlineProductListActivity activity) {
        this.activity = activity;
    }

    // Closes the screen, which has no store to show
    @Override
    public void run() {
        activity.finish();
    }
}
