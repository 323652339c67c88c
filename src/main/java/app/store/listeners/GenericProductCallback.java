/*
 * Network callback for the generic product screen. Either outcome hides the collection loader and
 * the error message is dropped; only a success goes on to open the cart.
 */
package app.store.listeners;

import app.network.ApiClient;

import com.weltaren.collectors.storeOnline.GenericProductActivity;

public class GenericProductCallback extends ApiClient.Callback {
    private final GenericProductActivity activity;

    public GenericProductCallback(GenericProductActivity activity) {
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
