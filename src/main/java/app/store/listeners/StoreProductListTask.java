package app.store.listeners;

import com.weltaren.collectors.storeOnline.StoreOnlineProductListActivity;

public class StoreProductListTask implements Runnable {
    public final StoreOnlineProductListActivity activity;

    public StoreProductListTask(StoreOnlineProductListActivity activity) {
        this.activity = activity;
    }

    // Closes the screen, which has no store to show
    @Override
    public void run() {
        activity.finish();
    }
}
