/*
 * Reacts to a product detail request. On success it requests the category list with id 0 and
 * parses it into the activity's categories. It then caches those categories in the application and
 * binds them together with the product code given at construction.
 */
package app.store.listeners;

import app.network.ApiClient;
import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;

import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.missingStickers.ProductBrowsing.ProductListActivity;
import com.weltaren.collectors.storeOnline.StoreOnlineProductListActivity;

public class ProductDetailCallback extends ApiClient.Callback {

    private final StoreOnlineProductListActivity activity;
    private final String productCode;

    public ProductDetailCallback(StoreOnlineProductListActivity activity, String productCode) {
        this.activity = activity;
        this.productCode = productCode;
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
                // Category id 0 is requested whatever the detail reply holds; the reply only has
                // to be non-null.
                ApiClient.getInstance().loadCategory(0, new ApiClient.Callback() {
                    @Override
                    public void onError(String message) {
                        // Inner failures reuse the outer handler, so both requests hide the loader
                        // and show the same generic error dialog.
                        ProductDetailCallback.this.onError(message);
                    }

                    @Override
                    public void onSuccess(String categories) {
                        try {
                            if (categories != null) {
                                // Parsing targets the activity's own categories list, and that
                                // same list is then cached and bound.
                                ProductListActivity.parseCategories(categories, activity.categories);
                                MyApplication.cacheCategories(activity.categories);
                                activity.bindCategories(activity.categories, productCode);
                            } else {
                                String TAG3 = StoreOnlineProductListActivity.TAG3;
                                String TAG2 = StoreOnlineProductListActivity.TAG3;
                            }
                        } catch (Exception error) {
                            String TAG = StoreOnlineProductListActivity.TAG3;
                            String TAG1 = StoreOnlineProductListActivity.TAG3;
                            error.getLocalizedMessage();
                            // An exception in parsing or binding also hides the loader in this
                            // inner callback.
                            activity.hideCollectionLoader();
                        }
                    }
                });
            } else {
                String TAG3 = StoreOnlineProductListActivity.TAG3;
                String TAG2 = StoreOnlineProductListActivity.TAG3;
                // A null detail reply only hides the loader, with no dialog.
                this.activity.hideCollectionLoader();
            }
        } catch (Exception error) {
            // This catch covers only exceptions thrown in this method while starting the category
            // request; the inner callback catches its own.
            this.activity.hideCollectionLoader();
        }
    }
}
