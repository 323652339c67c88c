/*
 * Reports the result of a cart item change to the product adapter. Any non-null reply body counts
 * as success, whatever it contains, and a null body reports failure. A transport error also
 * reports failure, but first shows a generic alert with the error text.
 */
package app.ui.cart;

import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;
import app.network.ApiClient;

import com.weltaren.collectors.cart.ProductCartAdapter;

public class ProductCartUpdateCallback extends ApiClient.Callback {
    public final ProductCartAdapter adapter;

    public ProductCartUpdateCallback(ProductCartAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSuccess(String content) {
        adapter.broadcastChangeItem(content != null);
    }

    @Override
    public void onError(String error) {
        AlertDialogHelper.showDialog(
                this.adapter.activity,
                LanguageManager.getInstance().translate("alert.generic.error"),
                error,
                this.adapter.activity.getString(android.R.string.ok),
                "",
                null,
                null);
        adapter.broadcastChangeItem(false);
    }
}
