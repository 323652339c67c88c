/*
 * Reacts to the store list arriving for the product screen: it looks up the store URL for the
 * selected country and current language and starts loadStore. That call sets ApiClient's base URL
 * and app code before ProductLoadCallback2 carries on with the reply. Any missing input ends in
 * the same download error dialog.
 */
package app.stickers.adapter;

import app.country.Countries;
import app.i18n.LanguageManager;
import app.network.ApiClient;
import app.stores.StoreAvailabilityCache;

import com.weltaren.collectors.missingStickers.ProductBrowsing.MSProductActivity;

import java.util.Map;

import m.a.c_2;

/**
 * First step of the missing-sticker product load: once the store list is there, opens the store
 * of the current country and language, and ProductLoadCallback2 then loads the product.
 */
public class ProductLoadCallback extends StoreAvailabilityCache.StoresCallback {
    private final MSProductActivity activity;

    public ProductLoadCallback(MSProductActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(Map<String, c_2> cachedStores) {
        // A null map means the store list could not be loaded, so it gets the same download error
        // as a missing store URL.
        if (cachedStores == null) {
            this.activity.showErrorDialog(LanguageManager.getInstance().translate("download.error.title"), LanguageManager.getInstance().translate("download.error.text"));
        } else {
            // A null URL, whatever its cause, gets the same error dialog as a missing store list.
            String storeUrl = StoreAvailabilityCache.getInstance().getStoreUrl(Countries.getInstance().selectedCountry, LanguageManager.getInstance().currentLanguage);
            if (storeUrl != null) {
                // loadStore has to come first because it sets the base URL that the product
                // request then uses.
                ApiClient.getInstance().loadStore(storeUrl, new ProductLoadCallback2(this.activity));
            } else {
                this.activity.showErrorDialog(LanguageManager.getInstance().translate("download.error.title"), LanguageManager.getInstance().translate("download.error.text"));
            }
        }
    }
}
