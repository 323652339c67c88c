package app.checkout.ui;

import android.view.View;

import app.i18n.LanguageManager;
import app.json.JsonObject;
import app.network.ApiClient;

import com.weltaren.collectors.missingStickers.PurchaseProcess.MSShippingAddress;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * Validates the shipping form in passes: empty and invalid input, then email format, then building
 * and posting the fields. Each pass stops at the first failure and shows a single dialog.
 */
public class ShippingFormSubmitListener implements View.OnClickListener {
    public final MSShippingAddress shippingAddress;
    public ShippingFormSubmitListener(MSShippingAddress shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    @Override
    public void onClick(View view) {
        int i = 0;
        boolean validated = true;
        for(i = 0; i < this.shippingAddress.inputFields.size(); i++){
            // A field counts as empty only when required equals "true" (any case) and its value is
            // null. An empty string is not null, so it gets past this check.
            if(MSShippingAddress.isValidInput(this.shippingAddress.inputFields.get(i).value) && (this.shippingAddress.inputFields.get(i).required != null) && this.shippingAddress.inputFields.get(i).required.equalsIgnoreCase("true") && (this.shippingAddress.inputFields.get(i).value == null)){
                this.shippingAddress.showMessageDialog(LanguageManager.getInstance().translate("alert.generic.info"), LanguageManager.getInstance().translate("label.productpurchase.validation.empty_field"));

                validated = false;
                break;
            }else {
                // A non-null value that fails isValidInput is rejected with the invalid-input
                // message. country_id is exempt from this check, which is why its branch is empty.
                if(this.shippingAddress.inputFields.get(i).value != null && !MSShippingAddress.isValidInput(this.shippingAddress.inputFields.get(i).value)) {
                    if(this.shippingAddress.inputFields.get(i).name.equalsIgnoreCase("country_id")){
                    }else{
                        this.shippingAddress.showMessageDialog(LanguageManager.getInstance().translate("alert.generic.info"), LanguageManager.getInstance().translate("text.input.invalid"));

                        validated = false;
                        break;
                    }
                }
            }
        }
        // Every field named email must match the pattern; the first mismatch stops with the
        // invalid-mail message.
        if(validated){
            //check email format
            for(i = 0; i < this.shippingAddress.inputFields.size(); i++){
                if(this.shippingAddress.inputFields.get(i).name.equalsIgnoreCase("email")){
                    String email = this.shippingAddress.inputFields.get(i).value;
                    String EMAIL_REGEX = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
                    Pattern EMAIL_PATTERN = Pattern.compile(EMAIL_REGEX);
                    Matcher x = EMAIL_PATTERN.matcher(email);
                    if(!x.matches()){
                        this.shippingAddress.showMessageDialog(LanguageManager.getInstance().translate("alert.generic.info"), LanguageManager.getInstance().translate("label.productpurchase.validation.invalid_mail"));
                        validated = false;
                        break;
                    }
                }
            }
        }
        if(validated){
            //save shipping
            this.shippingAddress.showCollectionLoader();
            MSShippingAddress shippingAddressInstance = this.shippingAddress;
            // Each recognised field is copied onto the screen's state and into the post body under
            // a postParams[shipping][...] key. Unrecognised names are ignored.
            JsonObject formFields = new JsonObject();

            try {
                for (i = 0; i < shippingAddressInstance.inputFields.size(); i++) {
                    if (shippingAddressInstance.inputFields.get(i).name.equalsIgnoreCase("firstname")) {
                        shippingAddressInstance.firstName = shippingAddressInstance.inputFields.get(i).value;
                        formFields.put("postParams[shipping][firstname]", shippingAddressInstance.firstName);
                    } else if (shippingAddressInstance.inputFields.get(i).name.equalsIgnoreCase("lastname")) {
                        shippingAddressInstance.lastName = shippingAddressInstance.inputFields.get(i).value;
                        formFields.put("postParams[shipping][lastname]", shippingAddressInstance.lastName);
                    } else if (shippingAddressInstance.inputFields.get(i).name.equalsIgnoreCase("street")) {
                        shippingAddressInstance.street = shippingAddressInstance.inputFields.get(i).value;
                        // Street alone uses an array-style key ending in [].
                        formFields.put("postParams[shipping][street][]", shippingAddressInstance.street);
                    } else if (shippingAddressInstance.inputFields.get(i).name.equalsIgnoreCase("city")) {
                        shippingAddressInstance.city = shippingAddressInstance.inputFields.get(i).value;
                        formFields.put("postParams[shipping][city]", shippingAddressInstance.city);
                    } else if (shippingAddressInstance.inputFields.get(i).name.equalsIgnoreCase("country_id")) {
                        // A country already chosen in the picker takes precedence; otherwise the
                        // raw field value becomes the selected country. Either way the posted id
                        // is looked up from selectedCountry.
                        if (shippingAddressInstance.selectedCountry != null) {
                            shippingAddressInstance.country = shippingAddressInstance.selectedCountry;
                        } else {
                            shippingAddressInstance.selectedCountry = shippingAddressInstance.inputFields.get(i).value;
                        }
                        shippingAddressInstance.findCountryId(shippingAddressInstance.selectedCountry);
                        formFields.put("postParams[shipping][country_id]", shippingAddressInstance.countryId);
                    } else if (shippingAddressInstance.inputFields.get(i).name.equalsIgnoreCase("region_id")) {
                        // When a region id is already set, it is posted together with regionName;
                        // the field value is only stored, not sent.
                        if (shippingAddressInstance.regionId != null) {
                            shippingAddressInstance.regionValue = shippingAddressInstance.inputFields.get(i).value;
                            formFields.put("postParams[shipping][region_id]", shippingAddressInstance.regionId);
                            formFields.put("postParams[shipping][region]", shippingAddressInstance.regionName);
                        } else {
                            // Without an id, a non-null typed value triggers loading the regions
                            // and a lookup by that text. If no id is found, region_id is posted as
                            // null and the typed text is sent as region.
                            shippingAddressInstance.regionValue = shippingAddressInstance.inputFields.get(i).value;

                            if (shippingAddressInstance.regionValue == null){
                            }else{
                                shippingAddressInstance.loadRegions();
                                shippingAddressInstance.findRegionId(shippingAddressInstance.regionValue);
                            }
                            shippingAddressInstance.regionText = shippingAddressInstance.inputFields.get(i).value;
                            if (shippingAddressInstance.regionId != null) {
                                formFields.put("postParams[shipping][region_id]", shippingAddressInstance.regionId);
                            } else {
                                formFields.put("postParams[shipping][region_id]", null);

                            }
                            formFields.put("postParams[shipping][region]", shippingAddressInstance.regionText);
                        }
                    } else if (shippingAddressInstance.inputFields.get(i).name.equalsIgnoreCase("postcode")) {
                        shippingAddressInstance.postcode = shippingAddressInstance.inputFields.get(i).value;
                        formFields.put("postParams[shipping][postcode]", shippingAddressInstance.postcode);
                    } else if (shippingAddressInstance.inputFields.get(i).name.equalsIgnoreCase("telephone")) {
                        shippingAddressInstance.telephone = shippingAddressInstance.inputFields.get(i).value;
                        formFields.put("postParams[shipping][telephone]", shippingAddressInstance.telephone);
                    } else if (shippingAddressInstance.inputFields.get(i).name.equalsIgnoreCase("email")) {
                        shippingAddressInstance.email = shippingAddressInstance.inputFields.get(i).value;
                        formFields.put("postParams[shipping][email]", shippingAddressInstance.email);
                    } else if (shippingAddressInstance.inputFields.get(i).name.equalsIgnoreCase("save_in_address_book")) {
                        // Only the text "true" (any case) enables saving to the address book; any
                        // other value disables it.
                        if (shippingAddressInstance.inputFields.get(i).value.equalsIgnoreCase("true")) {
                            shippingAddressInstance.setSaveInAddressBook("shipping", true);
                        } else {
                            shippingAddressInstance.setSaveInAddressBook("shipping", false);
                        }
                    }
                }
            } catch (JSONException e) {
                // A JSON error stops filling the remaining fields, but the partly filled body is
                // still posted below.
                e.printStackTrace();
            }
            ApiClient.getInstance().saveShippingAddress(formFields, new ShippingSaveResponseHandler(shippingAddressInstance));
        }
    }
}
