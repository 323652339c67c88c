/*
 * Fills the MSShippingAddress form from the server's form-description reply. OrderFormParser turns
 * the reply into fields and region data, the "region" field is dropped, and values saved in the
 * bundle are copied into matching fields. buildForm runs last so the form is drawn from the final
 * field list. A null reply shows the generic download error instead.
 */
package app.checkout.ui;

import android.os.Bundle;

import app.i18n.LanguageManager;
import app.network.ApiClient;
import com.weltaren.collectors.missingStickers.PurchaseProcess.MSShippingAddress;

import java.util.ArrayList;

public class ShippingAddressCallback extends ApiClient.Callback {

    public final MSShippingAddress address;
    public final Bundle bundle;

    public ShippingAddressCallback(MSShippingAddress address, Bundle bundle) {
        this.address = address;
        this.bundle = bundle;
    }

    @Override
    public void onError(String message) {
        MSShippingAddress.showError(address, LanguageManager.getInstance().translate("alert.generic.error"), message);
    }

    @Override
    public void onSuccess(String response) {
        if (response != null) {
            OrderFormParser parser = new OrderFormParser();
            address.formFields = parser.parseFields(response);
            address.countryOptions = parser.regions;
            address.countryEntries = parser.regionGroups;
            address.filterAvailableCountries();
            //remove region field
            for (int i=0; i < address.formFields.size(); i++) {
                if (address.formFields.get(i).id.equals("region")) {
                    address.formFields.remove(i);
                    break;
                }
            }
            // prefill the form with the values stored in the bundle
            if (bundle != null) {
                for (int i = 0; i < address.formFields.size(); i++) {
                    String key = address.formFields.get(i).id;
                    // A key that is missing or null in the bundle leaves the parsed amount in
                    // place.
                    if (bundle.containsKey(key) && bundle.getString(key) != null) {
                        address.formFields.get(i).amount = bundle.getString(key);
                        if (key.equalsIgnoreCase("country_id")) {
                            address.countryCode = bundle.getString("country_id");
                            ArrayList<String> countries = address.validCountryCodes;
                            // filterAvailableCountries runs again only when validCountryCodes is
                            // still null or empty.
                            if (countries == null || countries.size() == 0) {
                                address.filterAvailableCountries();
                            }
                        } else if (key.equalsIgnoreCase("region_id")) {
                            // loadRegions is called before selectRegion, so the saved region id is
                            // applied after the region list has been loaded.
                            address.loadRegions();
                            address.regionCode = bundle.getString("region_id");
                            address.selectRegion(bundle.getString("region_id"));
                        }
                    }
                }
            }
            address.buildForm();
        } else {
            MSShippingAddress.showError(address, LanguageManager.getInstance().translate("download.error.title"),
                    LanguageManager.getInstance().translate("download.error.text"));
        }
    }
}
