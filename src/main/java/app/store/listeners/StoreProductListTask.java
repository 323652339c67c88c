package app.store.listeners;

import com.weltaren.collectors.storeOnline.StoreOnlineProductListActivity;

public class StoreProductListTask implements Runnable {
    /**
     * The constructor accepts the activity but keeps no reference to it.
     */
    public StoreProductListTask(StoreOnlineProductListActivity activity) {
    }

    // Intentionally does nothing
    @Override
    public void run() {
    }
}
