package app.store.listeners;

import com.weltaren.collectors.storeOnline.StoreOnlineProductListActivity;

public class StoreProductRefreshTask implements Runnable {
    /**
     * The constructor accepts the activity but keeps no reference to it.
     */
    public StoreProductRefreshTask(StoreOnlineProductListActivity activity) {
    }

    // Intentionally does nothing
    @Override
    public void run() {
    }
}
