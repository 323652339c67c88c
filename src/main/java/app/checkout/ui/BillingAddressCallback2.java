/*
 * Turns the server's billing form description into the billing screen's field list.
 * OrderFormParser fills the form fields and the country, region-group and gender lists, which are
 * handed to the screen. The screen's own region field is dropped, a date-of-birth field is placed
 * after the last name, and a ship-to-different-address checkbox is added at the end. Values saved
 * in the bundle are then copied back by field id before buildFormFields draws the form. A null
 * body instead shows a download error whose buttons finish or close the billing activity.
 */
package app.checkout.ui;

import android.os.Bundle;

import com.weltaren.collectors.missingStickers.PurchaseProcess.MSBillingAddress;

import app.network.ApiClient;
import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;

import java.util.ArrayList;

public class BillingAddressCallback2 extends ApiClient.Callback {
    public final MSBillingAddress address;

    public final Bundle bundle;

    public BillingAddressCallback2(MSBillingAddress address, Bundle bundle) {
        this.address = address;
        this.bundle = bundle;
    }

    @Override
    public void onError(String error) {
        address.hideCollectionLoader();

        AlertDialogHelper.showDialog(
                address.activity,
                LanguageManager.getInstance().translate("alert.generic.error"),
                error,
                address.getString(android.R.string.ok),
                "",
                null,
                null);
    }

    @Override
    public void onSuccess(String body) {
        if (body != null) {
            OrderFormParser parser = new OrderFormParser();
            // parseFields must run before the next three lines, because they read the lists the
            // parser fills as a side effect.
            address.formFields = parser.parseFields(body);

            address.countries = parser.regions;
            address.allRegions = parser.regionGroups;
            address.genders = parser.plainItems;

            // The country and gender lists are loaded before restoring, so the lookups further
            // down have choices to match against.
            address.loadCountries();
            address.loadGenders();

            // Only the first field whose id is region is removed; later duplicates stay.
            for (int i = 0; i < address.formFields.size(); i++) {
                if (address.formFields.get(i).id.equals("region")) {
                    address.formFields.remove(i);
                    break;
                }
            }

            PurchaseItem dob = new PurchaseItem(
                "billing_dob",
                "dob",
                LanguageManager.getInstance().translate("label.form.date_of_birth"),
                    "select",
                    "true",
                    "",
                    null,
                    null);

            // Put the date of birth right after the last name and shift the following fields back by one
            ArrayList<PurchaseItem> previousFields = new ArrayList<>();
            previousFields.addAll(address.formFields);
            // Example: with fields first, lastname, street, city, lastname is at 1, so dob
            // overwrites street at 2 and position becomes 3. The loop below puts street at 3, and
            // the append adds city, giving first, lastname, dob, street, city.
            int position = 0;
            while (true) {
                // With no lastname field (or an empty list), position ends one past the size, so
                // the copy loop and the append are both skipped and no date of birth is added.
                if (position >= address.formFields.size()) {
                    position = address.formFields.size() + 1;
                    break;
                }
                if (address.formFields.get(position).id.equals("lastname")) {
                    // When lastname is not the final field, this overwrites the field after it. Its
                    // old value is put back from previousFields in the loop below.
                    if (position + 1 < address.formFields.size()) {
                        address.formFields.set(position + 1, dob);
                    } else {
                        address.formFields.add(dob);
                    }
                    position += 2;
                    break;
                }
                position++;
            }
            // Each slot from two past lastname takes the field that was one slot earlier in the
            // saved copy. This pushes the list back by one.
            for (; position < previousFields.size(); position++) {
                address.formFields.set(position, previousFields.get(position - 1));
            }
            // After the shift, the old last field is still missing, so it is appended. When
            // lastname was the last field, position is one past the saved size, so this is skipped
            // because dob was already appended.
            if (position <= previousFields.size()) {
                address.formFields.add(previousFields.get(previousFields.size() - 1));
            }


            PurchaseItem shipDifferent = new PurchaseItem(
                "ship_different_address",
                "ship_different",
                LanguageManager.getInstance().translate("label.billing.ship_to_different_address"),
                    "checkbox",
                    "false",
                    "",
                    null,
                    null);

            // The checkbox is always the final field, because it is added after the date of birth
            // is placed.
            address.formFields.add(shipDifferent);

            // Restore the values saved in the bundle
            if (bundle != null) {
                // Bundle keys match field ids. A key that is missing or holds a null string leaves
                // the field's default value.
                for (int i = 0; i < address.formFields.size(); i++) {
                    String key = address.formFields.get(i).id;
                    if (bundle.containsKey(key) && bundle.getString(key) != null) {
                        address.formFields.get(i).amount = bundle.getString(key);
                        // A restored country sets countryCode and reloads the country choices only
                        // if none are loaded yet.
                        if (key.equalsIgnoreCase("country_id")) {
                            address.countryCode = bundle.getString("country_id");
                            if (address.countryKeys == null || address.countryKeys.size() == 0) {
                                address.loadCountries();
                            }
                        } else if (key.equalsIgnoreCase("region_id")) {
                            // Regions are loaded before findRegionId, so that the saved region
                            // value can be matched in the current list.
                            address.loadRegions();
                            address.regionName = bundle.getString("region_id");
                            address.findRegionId(bundle.getString("region_id"));
                        } else if (key.equalsIgnoreCase("gender")) {
                            address.loadGenders();
                            address.genderValue = bundle.getString("gender");
                            address.findGenderId(bundle.getString("gender"));
                        }
                    }
                }
            }
            address.buildFormFields();
        } else {
            String title = LanguageManager.getInstance().translate("download.error.title");
            String text = LanguageManager.getInstance().translate("download.error.text");
            address.hideCollectionLoader();

            // A null body leaves the form unbuilt, so both dialog actions leave the billing
            // activity.
            AlertDialogHelper.showDialog(
                    address.activity,
                    title,
                    text,
                    address.getString(android.R.string.ok),
                    "",
                    new FinishBillingActivityTask(address),
                    new CloseBillingActivityTask(address));
        }
    }
}
