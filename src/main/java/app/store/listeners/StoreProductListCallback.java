/*
 * On a successful store reply, loads the category whose id is the productId given at construction
 * and fills the activity's product list and adapter from it. A failure of the first request hides
 * the loader and shows a generic error dialog, while a failure of the second request only hides
 * the loader.
 */
package app.store.listeners;

import app.network.ApiClient;
import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;

import com.weltaren.collectors.storeOnline.StoreOnlineProductListActivity;

public class StoreProductListCallback extends ApiClient.Callback {

    private final StoreOnlineProductListActivity activity;
    private final String productId;

    public StoreProductListCallback(StoreOnlineProductListActivity activity, String productId) {
        this.activity = activity;
        this.productId = productId;
    }

    @Override
    public void onError(String message) {
        this.activity.hideCollectionLoader();
        AlertDialogHelper.showDialog(
                this.activity,
                LanguageManager.getInstance().translate("alert.generic.error"),
                message,
                this.activity.getString(android.R.string.ok),
                "",
                null,
                null
        );
    }

    @Override
    public void onSuccess(String response) {
        try {
            if (response != null) {
                // productId must parse as an int, so "12" becomes category 12. Null or non-numeric
                // text throws NumberFormatException, and the outer catch turns that into hiding
                // the loader.
                ApiClient.getInstance().loadCategory(
                        Integer.valueOf(this.productId),
                        new ApiClient.Callback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            if (response != null) {
                                // Parsing targets activity.products, which the adapter then takes
                                // as its full list while the filtered copy becomes its visible
                                // list.
                                StoreOnlineProductListActivity.parseProducts(activity, response, activity.products);
                                activity.productAdapter.allProducts = activity.products;
                                activity.productAdapter.visibleProducts = activity.productAdapter.filterProducts(activity.products);
                                // The adapter is notified only after both of its lists have been
                                // replaced.
                                activity.productAdapter.notifyDataSetChanged();
                                // The flag is true only when products is non-null and non-empty.
                                StoreOnlineProductListActivity.showEmptyMessage(
                                    activity,
                                    activity.products != null && !activity.products.isEmpty()
                                );
                                activity.hideCollectionLoader();
                            } else {
                                String TAG3 = StoreOnlineProductListActivity.TAG3;
                                String TAG2 = StoreOnlineProductListActivity.TAG3;
                            }
                        } catch (Exception error) {
                            String TAG = StoreOnlineProductListActivity.TAG3;
                            String TAG1 = StoreOnlineProductListActivity.TAG3;
                            error.getLocalizedMessage();
                        } finally {
                            // This runs on every path here, so a null reply and any parse or
                            // binding exception also hide the loader.
                            activity.hideCollectionLoader();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        activity.hideCollectionLoader();
                    }
                });
            } else {
                String TAG3 = StoreOnlineProductListActivity.TAG3;
                String TAG2 = StoreOnlineProductListActivity.TAG3;
            }
        } catch (Exception error) {
            activity.hideCollectionLoader();
        }
    }
}
