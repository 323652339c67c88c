/*
 * Validates the shipping form on submit and sends it to the server. The first pass stops at the
 * first required-but-empty field, or at a value that isPrintableLatin1 rejects, with country_id
 * exempt from that check. The second pass checks each filled email field against a pattern. If all
 * pass, each known field is copied into the shipping screen's own fields and added under a
 * postParams[shipping][...] key. The address is then recorded through saveAddress, and the
 * collected parameters go to ApiClient.saveShippingAddress with a ShippingSaveResponseHandler.
 */
package app.checkout.ui;

import android.text.TextUtils;
import android.view.View;

import app.i18n.LanguageManager;
import m.a.c_2;
import app.network.ApiClient;

import com.weltaren.collectors.missingStickers.PurchaseProcess.MSShippingAddress;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class ShippingFormSubmitListener implements View.OnClickListener {
    /**
     * Shipping screen whose formFields, address fields and country/region lookups this listener
     * reads and writes.
     */
    public final MSShippingAddress shippingAddress;
    public ShippingFormSubmitListener(MSShippingAddress shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    @Override
    public void onClick(View view) {
        int i = 0;
        boolean validated = true;
        for(i = 0; i < this.shippingAddress.formFields.size(); i++){
            // A field counts as empty only when required equals "true" (any case) and its value is
            // null or an empty string, as a cleared text field leaves it.
            if((this.shippingAddress.formFields.get(i).price != null) && this.shippingAddress.formFields.get(i).price.equalsIgnoreCase("true") && TextUtils.isEmpty(this.shippingAddress.formFields.get(i).amount)){
                this.shippingAddress.showMessage(LanguageManager.getInstance().translate("alert.generic.info"), LanguageManager.getInstance().translate("label.productpurchase.validation.empty_field"));

                validated = false;
                break;
            }else {
                // Null amounts skip this check. Which characters pass is decided by
                // isPrintableLatin1.
                if(this.shippingAddress.formFields.get(i).amount != null && !MSShippingAddress.isPrintableLatin1(this.shippingAddress.formFields.get(i).amount)) {
                    // country_id values are exempt and never stop validation here.
                    if(this.shippingAddress.formFields.get(i).id.equalsIgnoreCase("country_id")){
                    }else{
                        this.shippingAddress.showMessage(LanguageManager.getInstance().translate("alert.generic.info"), LanguageManager.getInstance().translate("text.input.invalid"));

                        validated = false;
                        break;
                    }
                }
            }
        }
        // Every field named email that was filled in must match the pattern; the first mismatch
        // stops with the invalid-mail message.
        if(validated){
            //check email format
            for(i = 0; i < this.shippingAddress.formFields.size(); i++){
                if(this.shippingAddress.formFields.get(i).id.equalsIgnoreCase("email") && !TextUtils.isEmpty(this.shippingAddress.formFields.get(i).amount)){
                    String email = this.shippingAddress.formFields.get(i).amount;
                    String EMAIL_REGEX = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
                    Pattern EMAIL_PATTERN = Pattern.compile(EMAIL_REGEX);
                    Matcher x = EMAIL_PATTERN.matcher(email);
                    if(!x.matches()){
                        this.shippingAddress.showMessage(LanguageManager.getInstance().translate("alert.generic.info"), LanguageManager.getInstance().translate("label.productpurchase.validation.invalid_mail"));
                        validated = false;
                        break;
                    }
                }
            }
        }
        if(validated){
            //save shipping
            this.shippingAddress.showCollectionLoader();
            // Loader shown before the parameters are built. On an error reply, the response
            // handler hides it.
            MSShippingAddress shippingAddressInstance = this.shippingAddress;
            // Holds only the keys put below. Form fields with ids not listed in the loop are not
            // sent.
            c_2 formFields = new c_2();
            boolean addressSaved = false;

            try {
                // Ids are matched ignoring case. Each matched field both updates the screen's own
                // copy and adds its posted key.
                for (i = 0; i < shippingAddressInstance.formFields.size(); i++) {
                    if (shippingAddressInstance.formFields.get(i).id.equalsIgnoreCase("firstname")) {
                        shippingAddressInstance.firstName = shippingAddressInstance.formFields.get(i).amount;
                        formFields.put("postParams[shipping][firstname]", shippingAddressInstance.firstName);
                    } else if (shippingAddressInstance.formFields.get(i).id.equalsIgnoreCase("lastname")) {
                        shippingAddressInstance.lastName = shippingAddressInstance.formFields.get(i).amount;
                        formFields.put("postParams[shipping][lastname]", shippingAddressInstance.lastName);
                    } else if (shippingAddressInstance.formFields.get(i).id.equalsIgnoreCase("street")) {
                        shippingAddressInstance.street = shippingAddressInstance.formFields.get(i).amount;
                        // Street is posted under an array-style key ending in [].
                        formFields.put("postParams[shipping][street][]", shippingAddressInstance.street);
                    } else if (shippingAddressInstance.formFields.get(i).id.equalsIgnoreCase("city")) {
                        shippingAddressInstance.city = shippingAddressInstance.formFields.get(i).amount;
                        formFields.put("postParams[shipping][city]", shippingAddressInstance.city);
                    } else if (shippingAddressInstance.formFields.get(i).id.equalsIgnoreCase("country_id")) {
                        // A country already chosen in the picker takes precedence; otherwise the
                        // raw field value becomes the selected country. Either way the posted id
                        // is looked up from countryCode.
                        if (shippingAddressInstance.countryCode != null) {
                            shippingAddressInstance.selectedCountry = shippingAddressInstance.countryCode;
                        } else {
                            shippingAddressInstance.countryCode = shippingAddressInstance.formFields.get(i).amount;
                        }
                        // Runs before countryId is read for posting, using whichever countryCode
                        // was settled on just above.
                        shippingAddressInstance.selectCountry(shippingAddressInstance.countryCode);
                        formFields.put("postParams[shipping][country_id]", shippingAddressInstance.countryId);
                    } else if (shippingAddressInstance.formFields.get(i).id.equalsIgnoreCase("region_id")) {
                        // With a region already picked, its id and code are posted, and the typed
                        // text is only stored on the screen.
                        if (shippingAddressInstance.regionId != null) {
                            shippingAddressInstance.regionText = shippingAddressInstance.formFields.get(i).amount;
                            formFields.put("postParams[shipping][region_id]", shippingAddressInstance.regionId);
                            formFields.put("postParams[shipping][region]", shippingAddressInstance.regionCode);
                        } else {
                            shippingAddressInstance.regionText = shippingAddressInstance.formFields.get(i).amount;

                            // Regions are loaded and matched only when text exists. With null
                            // text, regionId stays null here.
                            if (shippingAddressInstance.regionText == null){
                            }else{
                                shippingAddressInstance.loadRegions();
                                shippingAddressInstance.selectRegion(shippingAddressInstance.regionText);
                            }
                            // Reassigned from the field after the lookup, so the posted region
                            // text in this branch is always the raw field value, whatever
                            // selectRegion did.
                            shippingAddressInstance.regionText = shippingAddressInstance.formFields.get(i).amount;
                            if (shippingAddressInstance.regionId != null) {
                                formFields.put("postParams[shipping][region_id]", shippingAddressInstance.regionId);
                            } else {
                                // When no region matched, region_id is put with null, and the
                                // typed text goes in region.
                                formFields.put("postParams[shipping][region_id]", null);

                            }
                            formFields.put("postParams[shipping][region]", shippingAddressInstance.regionText);
                        }
                    } else if (shippingAddressInstance.formFields.get(i).id.equalsIgnoreCase("postcode")) {
                        shippingAddressInstance.postcode = shippingAddressInstance.formFields.get(i).amount;
                        formFields.put("postParams[shipping][postcode]", shippingAddressInstance.postcode);
                    } else if (shippingAddressInstance.formFields.get(i).id.equalsIgnoreCase("telephone")) {
                        shippingAddressInstance.telephone = shippingAddressInstance.formFields.get(i).amount;
                        formFields.put("postParams[shipping][telephone]", shippingAddressInstance.telephone);
                    } else if (shippingAddressInstance.formFields.get(i).id.equalsIgnoreCase("email")) {
                        shippingAddressInstance.email = shippingAddressInstance.formFields.get(i).amount;
                        formFields.put("postParams[shipping][email]", shippingAddressInstance.email);
                    } else if (shippingAddressInstance.formFields.get(i).id.equalsIgnoreCase("save_in_address_book")) {
                        // Reads the "true"/"false" text the checkbox listener writes. Any other
                        // text counts as false.
                        if (shippingAddressInstance.formFields.get(i).amount.equalsIgnoreCase("true")) {
                            shippingAddressInstance.saveAddress("shipping", true);
                        } else {
                            shippingAddressInstance.saveAddress("shipping", false);
                        }
                        // Records that saveAddress already ran, so the fallback below does not
                        // call it again.
                        addressSaved = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Without an address-book field the order still gets the address.
            if (!addressSaved) {
                shippingAddressInstance.saveAddress("shipping", false);
            }
            // Runs whether or not the catch above fired. The handler then opens the next screen or
            // shows a message.
            ApiClient.getInstance().saveShippingAddress(formFields, new ShippingSaveResponseHandler(shippingAddressInstance));
        }
    }
}
