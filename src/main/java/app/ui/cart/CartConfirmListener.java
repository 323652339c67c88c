/*
 * Positive-button handler for a dialog that confirms removing one product from the cart. On tap it
 * cancels the dialog, hides the loader, tells the adapter a change is starting, then asks the API
 * to remove productId. ProductCartUpdateCallback later reports the outcome to the same adapter.
 */
package app.ui.cart;

import android.content.DialogInterface;

import app.network.ApiClient;

import com.weltaren.collectors.cart.CartActivity;
import com.weltaren.collectors.cart.ProductCartAdapter;

public class CartConfirmListener implements DialogInterface.OnClickListener {
    public final CartActivity activity;
    public final String productId;

    public CartConfirmListener(CartActivity activity, String productId) {
        this.activity = activity;
        this.productId = productId;
    }

    @Override
    public void onClick(final DialogInterface dialog, int id) {
        dialog.cancel();

        this.activity.hideCollectionLoader();

        final ProductCartAdapter adapter = this.activity.adapter;
        String productId = this.productId;
        adapter.broadcastStartingChangeItem();

        ApiClient client = ApiClient.getInstance();
        client.removeFromCart(productId, new ProductCartUpdateCallback(adapter));
    }
}
