/*
 * Network callback for the store product list screen. Both outcomes hide the collection loader and
 * the error message is dropped; only a success then opens the cart.
 */
package app.store.listeners;

import app.network.ApiClient;

import com.weltaren.collectors.storeOnline.StoreOnlineProductListActivity;

public class StoreProductCallback extends ApiClient.Callback {

    private final StoreOnlineProductListActivity activity;

    public StoreProductCallback(StoreOnlineProductListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(String message) {
        this.activity.hideCollectionLoader();
    }

    @Override
    public void onSuccess(String result) {
        this.activity.hideCollectionLoader();
        this.activity.openCart();
    }
}
