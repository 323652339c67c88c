/*
 * First stage of a catalog request. After the configuration call started by fetchItems succeeds,
 * it issues the category request for the stored id. It then hands control to a
 * CategoryParseCallback that reads this callback's type and activity. An error hides the loader
 * and shows a translated alert.
 */
package com.weltaren.collectors.missingStickers.ProductBrowsing;

import app.network.ApiClient;

import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;

public class ProductDownloadCallback extends ApiClient.Callback{
    public final String itemId;
    public final ProductListActivity.DOWNLOAD_TYPE type;
    public final ProductListActivity activity;

    public ProductDownloadCallback(ProductListActivity activity, String itemId, ProductListActivity.DOWNLOAD_TYPE type) {
        super();
        this.activity = activity;
        this.itemId = itemId;
        this.type = type;
    }

    @Override
    public void onError(String error) {
        this.activity.hideCollectionLoader();
        AlertDialogHelper.showDialog(this.activity.activity,
                LanguageManager.getInstance().translate("alert.generic.error"), error,
                this.activity.getString(android.R.string.ok), "",
                null, null);
    }

    @Override
    public void onSuccess(String resp) {
        try {
            if(resp != null){
                // Integer.valueOf throws NumberFormatException for a non-numeric id such as an
                // empty string; the catch below then hides the loader.
                ApiClient.getInstance().loadCategory(Integer.valueOf(itemId), new CategoryParseCallback(this));
            }
        }catch(Exception u){
            this.activity.hideCollectionLoader();
        }
    }
}
