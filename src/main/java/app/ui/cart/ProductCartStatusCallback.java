package app.ui.cart;

import app.network.ApiClient;

import com.weltaren.collectors.cart.ProductCartAdapter;

/**
 * Reports true on any success response, even a null body, and false on any error.
 */
public class ProductCartStatusCallback extends ApiClient.Callback {
    public final ProductCartAdapter adapter;

    public ProductCartStatusCallback(ProductCartAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSuccess(String content) {
        adapter.broadcastChangeItem(true);
    }

    @Override
    public void onError(String error) {
        adapter.broadcastChangeItem(false);
    }
}
