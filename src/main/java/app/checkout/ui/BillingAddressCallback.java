/*
 * Handles the server reply to a billing-address save on the MSBillingAddress screen and picks the
 * next step. The reply is read as XML with a pull parser for status and text elements. When both
 * are found, success with shipDifferentAddress opens MSShippingAddress, success without it also
 * saves the shipping address, and error shows the text. A null reply shows the generic download
 * error, and backBlocked is cleared at the end of every onSuccess call.
 */
package app.checkout.ui;

import android.app.AlertDialog;
import android.content.Intent;

import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;
import app.network.ApiClient;
import com.weltaren.collectors.missingStickers.ProductBrowsing.Product;
import com.weltaren.collectors.missingStickers.PurchaseProcess.MSBillingAddress;
import com.weltaren.collectors.missingStickers.PurchaseProcess.MSShippingAddress;
import com.weltaren.collectors.missingStickers.PurchaseProcess.Order;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BillingAddressCallback extends ApiClient.Callback {

    public final MSBillingAddress activity;

    public BillingAddressCallback(MSBillingAddress activity) {
        this.activity = activity;
    }

    @Override
    public void onError(String message) {
        // The loader is hidden before the error dialog appears.
        activity.hideCollectionLoader();
        AlertDialogHelper.showDialog(activity.activity, LanguageManager.getInstance().translate("alert.generic.error"), message,
                activity.getString(android.R.string.ok), "", null, null);
    }

    @Override
    public void onSuccess(String response) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity.activity);
        if (response != null) {
            List<Product> products = new ArrayList<Product>();
            List<String> currency = new ArrayList<String>();
            List<String> formStep = new ArrayList<String>();
            List<String> baseImage = new ArrayList<String>();
            Order order = Order.get();

            String status = null;
            String text = null;
            PaymentResult result = null;
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser xpp = factory.newPullParser();
                xpp.setInput(new StringReader(response));
                int eventType = xpp.getEventType();
                // Walks every event until END_DOCUMENT; nextText leaves the parser on the
                // element's end tag, so the following next() continues after it.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if(eventType == XmlPullParser.START_TAG) {
                        String tag = xpp.getName();
                        if(tag.equalsIgnoreCase("status")) {
                            status = xpp.nextText();
                        } else if(tag.equalsIgnoreCase("text")) {
                            text = xpp.nextText();
                        }
                    }
                    // The result is rebuilt after each event once both values have been seen, so a
                    // later status or text element replaces an earlier one.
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

            if(result != null) {
                status = result.status;
                text = result.text;
                // The billing address is saved under "billing" first. Then the shipping screen
                // opens without a transition animation, and reloadOnResume is set on this screen.
                if(status.equalsIgnoreCase("success") && activity.shipDifferentAddress) {
                    MSBillingAddress.saveBillingAddressIfRequested(activity, "billing");
                    Intent intent = new Intent(activity.activity, MSShippingAddress.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    activity.startActivity(intent);
                    activity.reloadOnResume = true;
                } else if(status.equalsIgnoreCase("success") && !activity.shipDifferentAddress) {
                    saveShippingAddress();
                } else if(status.equalsIgnoreCase("error")) {
                    activity.showMessageDialog(status, text);
                }
            }
        } else {
            activity.showMessageDialog(LanguageManager.getInstance().translate("download.error.title"),
                    LanguageManager.getInstance().translate("download.error.text"));
        }

        activity.backBlocked = false;
    }

    /**
     * Builds parameters with collectPostParams("shipping") and posts them with a
     * BillingAddressResponseHandler for the reply. It then calls saveBillingAddressIfRequested
     * twice, once for "billing" and once for "shipping".
     */
    private void saveShippingAddress() {
        m.a.c_2 jsonObject = activity.collectPostParams("shipping");
        ApiClient.getInstance().saveShippingAddress(jsonObject, new BillingAddressResponseHandler(activity));
        MSBillingAddress.saveBillingAddressIfRequested(activity, "billing");
        MSBillingAddress.saveBillingAddressIfRequested(activity, "shipping");
    }
}
