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
        MSShippingAddress.showMessageDialog(address, LanguageManager.getInstance().translate("alert.generic.error"), message);
    }

    @Override
    public void onSuccess(String response) {
        if (response != null) {
            OrderFormParser parser = new OrderFormParser();
            // Parsed fields replace any earlier form. The regions are taken from the same parser.
            address.fields = parser.parseFields(response);
            address.regions = parser.regions;
            address.regionGroups = parser.regionGroups;
            address.loadCountries();
            //remove region field
            for (int i=0; i < address.fields.size(); i++) {
                // Only the first match is removed. The break stops iterating over indices that
                // have shifted after the removal.
                if (address.fields.get(i).key.equals("region")) {
                    address.fields.remove(i);
                    break;
                }
            }
            // prefill the form with the values stored in the bundle
            if (bundle != null) {
                for (int i = 0; i < address.fields.size(); i++) {
                    String key = address.fields.get(i).key;
                    // Only non-null stored values override the parsed defaults.
                    if (bundle.containsKey(key) && bundle.getString(key) != null) {
                        address.fields.get(i).value = bundle.getString(key);
                        if (key.equalsIgnoreCase("country_id")) {
                            address.selectedCountryId = bundle.getString("country_id");
                            ArrayList<String> countries = address.countries;
                            // Countries reload only if the earlier load left the list empty.
                            if (countries == null || countries.size() == 0) {
                                address.loadCountries();
                            }
                        } else if (key.equalsIgnoreCase("region_id")) {
                            // Regions are loaded before the stored region id is selected.
                            address.loadRegions();
                            address.selectedRegionId = bundle.getString("region_id");
                            address.selectRegion(bundle.getString("region_id"));
                        }
                    }
                }
            }
            // The form is built once, after every prefilled value is set.
            address.buildFormFields();
        } else {
            MSShippingAddress.showMessageDialog(address, LanguageManager.getInstance().translate("download.error.title"),
                    LanguageManager.getInstance().translate("download.error.text"));
        }
    }
}
