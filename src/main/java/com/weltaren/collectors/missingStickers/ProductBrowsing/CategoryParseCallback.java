/*
 * Second stage of a catalog request: it receives the category response and fills the category or
 * subcategory list, as chosen by the owning download callback's type. It then rebuilds the product
 * list from the same response. The owner supplies the request type and the activity whose lists,
 * adapters and loader it updates. The loader is hidden after a success or an error.
 */
package com.weltaren.collectors.missingStickers.ProductBrowsing;

import app.network.ApiClient;

import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;

public class CategoryParseCallback extends ApiClient.Callback{
    @Override
    public void onError(String error) {
        this.owner.activity.hideCollectionLoader();
        AlertDialogHelper.showDialog(this.owner.activity.activity,
                LanguageManager.getInstance().translate("alert.generic.error"), error,
                this.owner.activity.getString(android.R.string.ok), "",
                null, null);
    }

    /**
     * Holds the request type and the activity that owns the lists and adapters written below.
     */
    public final ProductDownloadCallback owner;

    public CategoryParseCallback(ProductDownloadCallback owner){
        super();
        this.owner = owner;
    }

    @Override
    public void onSuccess(String resp) {
        try {
            if(resp != null){
                if(this.owner.type == ProductListActivity.DOWNLOAD_TYPE.CATEGORY) {
                    // Parsing appends to the list, so this relies on fetchItems having cleared it
                    // before the request began.
                    ProductListActivity.parseCategories(resp, this.owner.activity.categories);
                    this.owner.activity.categoryAdapter.dataSetNotifier.notifyChanged();
                }else if(this.owner.type == ProductListActivity.DOWNLOAD_TYPE.SUBCATEGORY){
                    ProductListActivity.parseCategories(resp, this.owner.activity.subcategories);
                    this.owner.activity.subcategoryAdapter.dataSetNotifier.notifyChanged();
                }

                // Runs for every type, PRODUCT included; parseProducts clears the product list
                // itself before refilling it.
                ProductListActivity.parseProducts(this.owner.activity, resp);
                this.owner.activity.collectionAdapter.notifyDataSetChanged();
            }
        }catch(Exception u){
            u.getLocalizedMessage();
        }finally{
            this.owner.activity.hideCollectionLoader();
        }
    }
}
