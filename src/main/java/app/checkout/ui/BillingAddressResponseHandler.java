/*
 * Turns the server's reply to the billing-address save into either the next screen or a message.
 * onError hides the loader and shows the error text in a dialog. onSuccess reads the reply as XML
 * and keeps the last status/text pair it finds. Status "success" opens the shipping-method screen
 * and sets the billing screen's reloadOnResume. Status "error" hides the loader and shows the
 * text. A null reply shows the download-error message instead.
 */
package app.checkout.ui;

import android.app.AlertDialog;
import android.content.Intent;

import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;
import app.network.ApiClient;

import com.weltaren.collectors.missingStickers.PurchaseProcess.MSBillingAddress;
import com.weltaren.collectors.missingStickers.PurchaseProcess.MSShippingMethod;
import com.weltaren.collectors.missingStickers.PurchaseProcess.Order;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Handles the server response for the billing address form
 */
public class BillingAddressResponseHandler extends ApiClient.Callback {

    /**
     * Billing screen that owns the loader, the dialogs and the reloadOnResume flag this handler
     * sets.
     */
    public final MSBillingAddress billingAddress;

    public BillingAddressResponseHandler(MSBillingAddress billingAddress) {
        this.billingAddress = billingAddress;
    }

    @Override
    public void onError(String e) {
        this.billingAddress.hideCollectionLoader();
        // The positive button uses the platform OK string, and an empty negative label and no
        // listeners are passed.
        AlertDialogHelper.showDialog(this.billingAddress.activity,
                LanguageManager.getInstance().translate("alert.generic.error"),
                e,
                this.billingAddress.getString(android.R.string.ok), "",
                null, null);
    }

    @Override
    public void onSuccess(String response) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.billingAddress.activity);
        if (response != null) {

            List<String> status_list = new ArrayList<>();
            List<String> text_list = new ArrayList<>();

            List<String> status_list_paypal = new ArrayList<>();
            List<String> text_list_paypal = new ArrayList<>();

            // Stays null unless both a status tag and a text tag were read. In that case neither
            // branch below runs.
            PaymentResult result = null;
            Order.get();

            //get server reponse as xml
            XmlPullParserFactory xmlPullParserFactory;
            try {
                xmlPullParserFactory = XmlPullParserFactory.newInstance();
                XmlPullParser xpp = xmlPullParserFactory.newPullParser();

                // The whole reply string is parsed from memory through a reader over it.
                xpp.setInput(new StringReader(response));
                String status = null;
                String text = null;
                int eventType = xpp.getEventType();
                // Walks every parse event until the end. nextText moves the parser past the tag's
                // text, so status and text may appear in either order.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        String x = xpp.getName();
                        if (x.equalsIgnoreCase("status")) {
                            status = xpp.nextText();
                        } else if (x.equalsIgnoreCase("text")) {
                            text = xpp.nextText();
                        }
                    }
                    // Checked after every event, so once both values are known a new result is
                    // built on each step, and a later status or text replaces the earlier one. For
                    // example, <status>error</status><text>Bad zip</text> yields the result
                    // ("error", "Bad zip").
                    if (status != null && text != null) {
                        result = new PaymentResult(status, text);
                    }
                    eventType = xpp.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (result != null) {
                String status = result.status;
                String text = result.text;

                // The status is compared ignoring case. Any value other than success or error does
                // nothing.
                if (status.equalsIgnoreCase("success")) {
                    //open shipping list if no error occurs
                    Intent shippingListIntent = new Intent(this.billingAddress.activity, MSShippingMethod.class);
                    // Opens the shipping-method screen without a transition animation.
                    shippingListIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    this.billingAddress.startActivity(shippingListIntent);

                    // Set after the next screen is started, for the billing screen's own resume
                    // handling.
                    this.billingAddress.reloadOnResume = true;

                } else if (status.equalsIgnoreCase("error")) {
                    // The loader is hidden before the dialog, and the server's status word serves
                    // as the dialog title.
                    this.billingAddress.hideCollectionLoader();
                    this.billingAddress.showMessageDialog(status, text);
                }
            }
        } else {
            // A null reply skips parsing and shows the generic download-error title and text.
            this.billingAddress.showMessageDialog(
                    LanguageManager.getInstance().translate("download.error.title"),
                    LanguageManager.getInstance().translate("download.error.text"));
        }
    }
}
