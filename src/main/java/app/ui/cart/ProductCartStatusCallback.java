package app.ui.cart;

import app.network.ApiClient;

import com.weltaren.collectors.cart.ProductCartAdapter;

/**
 * Reports true on a success reply ("success" or a success status), and false otherwise.
 */
public class ProductCartStatusCallback extends ApiClient.Callback {
    public final ProductCartAdapter adapter;

    public ProductCartStatusCallback(ProductCartAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSuccess(String content) {
        // CartHelper reports a refused change as "failure" or as the server's error reply
        adapter.broadcastChangeItem(ApiClient.isSuccessResponse(content) || "success".equalsIgnoreCase(content));
    }

    @Override
    public void onError(String error) {
        adapter.broadcastChangeItem(false);
    }
}
