/*
 * Validates the billing form when submit is tapped and, if every check passes, posts the form to
 * the server. The first pass stops at the first field that is required but empty, a birth date
 * less than 18 years back, or a value with characters outside the allowed range, with country_id
 * exempt from that last rule. The second pass checks each filled email field against a pattern.
 * Only then is the loader shown, back navigation marked blocked, and the billing parameters
 * encoded into a form body sent with a BillingAddressCallback.
 */
package app.checkout.ui;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import app.i18n.LanguageManager;
import m.a.c_2;
import app.network.ApiClient;

import com.weltaren.collectors.missingStickers.PurchaseProcess.MSBillingAddress;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;

public class BillingSubmitListener implements View.OnClickListener {
    /**
     * Billing screen holding the form fields, the birth-date calendar, the loader and the dialogs
     * used below.
     */
    public final MSBillingAddress billingAddress;

    public BillingSubmitListener(MSBillingAddress billingAddress) {
        this.billingAddress = billingAddress;
    }

    @Override
    public void onClick(View v) {
        int i = 0;
        boolean validated = true;
        // Fields are checked in list order, and the first failing field ends the loop with its
        // message.
        for(i = 0; i < this.billingAddress.formFields.size(); i++){
            // A field is empty only when required equals "true" (any case) and its value is null
            // or an empty string, as a cleared text field leaves it.
            if((this.billingAddress.formFields.get(i).price != null) && this.billingAddress.formFields.get(i).price.equalsIgnoreCase("true") && TextUtils.isEmpty(this.billingAddress.formFields.get(i).amount)){
                this.billingAddress.showMessageDialog(LanguageManager.getInstance().translate("alert.generic.info"), LanguageManager.getInstance().translate("label.productpurchase.validation.empty_field"));
                validated = false;
                break;
            }else {

                // Applies to any field with this id whatever its amount. Without a dobCalendar the
                // field passes.
                if(this.billingAddress.formFields.get(i).id.equalsIgnoreCase("billing_dob")) {
                    boolean isAdult = true;
                    if (this.billingAddress.dobCalendar != null){
                        Calendar cal = new GregorianCalendar();
                        // cal becomes today minus 18 years. The user counts as adult when that
                        // moment is not before the birth date, so someone turning 18 today passes
                        // and someone turning 18 tomorrow fails.
                        cal.add(Calendar.YEAR, -18);
                        isAdult = !cal.before(this.billingAddress.dobCalendar);
                    }
                    // An under-18 birth date stops validation here without showing a message from
                    // this method.
                    if (!isAdult) {
                        validated = false;
                        break;
                    }
                }
                // A null amount skips the character check entirely.
                if(this.billingAddress.formFields.get(i).amount == null){
                }else {
                    boolean valid_utf_8;
                    String aux = this.billingAddress.formFields.get(i).amount;
                    if(aux != null) {
                        valid_utf_8 = true;
                        // accept only characters from 0x20 up to but excluding 0xff
                        for (int k = 0, cpLen = aux.length(); k < cpLen; ++k) {
                            char charac = aux.charAt(k);
                            if (!(charac >= 0x20 && charac < 0xff)) {
                                valid_utf_8 = false;
                                break;
                            }
                        }
                    }else{
                        valid_utf_8 = false;
                    }
                    if(!valid_utf_8){
                        // country_id values are exempt from the character rule and never stop
                        // validation here.
                        if(this.billingAddress.formFields.get(i).id.equalsIgnoreCase("country_id")){
                        }else{
                            this.billingAddress.showMessageDialog(LanguageManager.getInstance().translate("alert.generic.info"), LanguageManager.getInstance().translate("text.input.invalid"));
                            validated = false;
                            break;
                        }
                    }
                }
            }
        }
        if(validated){

            //check email format
            for(i = 0; i < this.billingAddress.formFields.size(); i++){
                // Empty email fields are not pattern-checked, because requiredness was already
                // handled in the first pass.
                if(this.billingAddress.formFields.get(i).id.equalsIgnoreCase("email") && !TextUtils.isEmpty(this.billingAddress.formFields.get(i).amount)){
                    String email = this.billingAddress.formFields.get(i).amount;
                    String EMAIL_REGEX = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
                    Pattern EMAIL_PATTERN = Pattern.compile(EMAIL_REGEX);
                    Matcher x = EMAIL_PATTERN.matcher(email);
                    if(!x.matches()){
                        this.billingAddress.showMessageDialog(LanguageManager.getInstance().translate("alert.generic.info"), LanguageManager.getInstance().translate("label.productpurchase.validation.invalid_mail"));

                        validated = false;
                        break;
                    }
                }
            }
        }
        if(validated){
            //save billing

            this.billingAddress.showCollectionLoader();
            // Raised together with the loader, before the request is built and sent.
            this.billingAddress.backBlocked = true;
            // The parameters are gathered by the billing screen under the billing group.
            c_2 postParams = this.billingAddress.collectPostParams("billing");
            ApiClient api = ApiClient.getInstance();
            BillingAddressCallback call = new BillingAddressCallback(this.billingAddress);
            // Each pair is prefixed with &, including the first. For example, keys a and b give
            // "&a=1&b=2". Values are inserted as their URL-encoded toString text.
            String url = String.format("%s?control=checkout&action=saveBillingAddress", api.getBaseUrl());
            HttpPost request = new HttpPost(url);
            String data = "";
            try {
                // names() is read again on each pass, both for the count and for the key at
                // position tmp, so keys are emitted in that order.
                for(int tmp = 0; tmp < postParams.names().length(); tmp++){
                    String key = postParams.names().g(tmp);
                    data += String.format("&%s=%s", key, Uri.encode(String.valueOf(postParams.a(key))));
                }
                // Reached only if every key was read. A JSONException while building the body
                // skips the send.
                api.executeAsync(request, data, call, 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
