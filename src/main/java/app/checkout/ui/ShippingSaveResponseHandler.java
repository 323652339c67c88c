/*
 * Handles the server's reply to the shipping-address save. onError reports the message through the
 * shipping screen's showError. onSuccess parses the XML reply for status and text, opens the
 * shipping-method screen on success, and on error hides the loader and shows the text. A null
 * reply shows the download-error message.
 */
package app.checkout.ui;

import android.app.AlertDialog;
import android.content.Intent;

import app.i18n.LanguageManager;
import app.network.ApiClient;

import com.weltaren.collectors.missingStickers.PurchaseProcess.MSShippingAddress;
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
 * Handles the server response when saving the shipping address
 */
public class ShippingSaveResponseHandler extends ApiClient.Callback {
    /**
     * Shipping screen that this handler starts the next screen from, messages and flags.
     */
    public final MSShippingAddress shippingAddress;

    public ShippingSaveResponseHandler(MSShippingAddress shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    @Override
    public void onError(String errorMessage) {
        // The translated generic error title is passed together with the raw error message.
        MSShippingAddress.showError(this.shippingAddress, LanguageManager.getInstance().translate("alert.generic.error"), errorMessage);
    }

    @Override
    public void onSuccess(String response) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this.shippingAddress.activity);
        if(response != null) {

            List<String> status_list = new ArrayList<String>();
            List<String> text_list = new ArrayList<String>();

            List<String> status_list_paypal = new ArrayList<String>();
            List<String> text_list_paypal = new ArrayList<String>();

            // Null until both tags are read. With no pair found, neither branch below runs.
            PaymentResult result = null;
            Order.get();

            //get server reponse as xml
            XmlPullParserFactory xmlPullParserFactory;
            try {
                xmlPullParserFactory = XmlPullParserFactory.newInstance();
                XmlPullParser xpp = xmlPullParserFactory.newPullParser();

                xpp.setInput(new StringReader(response));
                String status = null;
                String text = null;
                int eventType = xpp.getEventType();
                // Walks every parse event. nextText consumes a tag's text, so the two tags may
                // come in either order; for example, <status>success</status><text>Saved</text>
                // gives a success result.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        String x = xpp.getName();
                        if (x.equalsIgnoreCase("status")) {
                            status = xpp.nextText();
                        } else if (x.equalsIgnoreCase("text")) {
                            text = xpp.nextText();
                        }
                    }
                    // Checked after every event once both are known, so the last status and text
                    // seen win.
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

                // Compared ignoring case. Other status values fall through with no action.
                if (status.equalsIgnoreCase("success")) {

                    //open shipping list if no error occurs
                    Intent shippingListIntent = new Intent(this.shippingAddress.activity, MSShippingMethod.class);
                    // Opens the shipping-method screen without a transition animation.
                    shippingListIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    this.shippingAddress.startActivity(shippingListIntent);

                    // Set after the next screen is started, for the shipping screen's own resume
                    // handling.
                    this.shippingAddress.reloadOnResume = true;

                } else if (status.equalsIgnoreCase("error")) {
                    this.shippingAddress.hideCollectionLoader();
                    // The status word is the dialog title and the server text its body.
                    this.shippingAddress.showMessage(status, text);
                }
            }
        }else{
            // A null reply skips parsing and shows the generic download-error title and text.
            this.shippingAddress.showMessage(LanguageManager.getInstance().translate("download.error.title"), LanguageManager.getInstance().translate("download.error.text"));
        }
    }
}
