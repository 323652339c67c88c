/*
 * Continues the store download once the store cache has loaded. With a map present, it looks up
 * the store URL for the selected country and current language, keeps it on the activity, and loads
 * that store with an order callback. A null map or a null URL shows the translated download error
 * dialog instead.
 */
package app.store.listeners;

import app.network.ApiClient;
import app.country.Countries;
import app.stores.StoreAvailabilityCache;
import app.i18n.LanguageManager;

import com.weltaren.collectors.storeOnline.GenericProductActivity;

import java.util.Map;

import m.a.c_2;

public class GenericProductDownloadCallback extends StoreAvailabilityCache.StoresCallback {
    private final GenericProductActivity activity;

    public GenericProductDownloadCallback(GenericProductActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(Map<String, c_2> cachedStores) {
        if (cachedStores == null) {
            this.activity.showDialog(LanguageManager.getInstance().translate("download.error.title"), LanguageManager.getInstance().translate("download.error.text"));
        } else {
            // The assignment writes storeUrl before the null test, so a failed lookup also
            // replaces any earlier URL with null.
            if ((this.activity.storeUrl = StoreAvailabilityCache.getInstance().getStoreUrl(Countries.getInstance().selectedCountry, LanguageManager.getInstance().currentLanguage)) != null) {
                ApiClient.getInstance().loadStore(this.activity.storeUrl, new GenericProductOrderCallback(this.activity));
            } else {
                this.activity.showDialog(LanguageManager.getInstance().translate("download.error.title"), LanguageManager.getInstance().translate("download.error.text"));
            }
        }
    }
}
