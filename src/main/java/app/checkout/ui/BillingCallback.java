/*
 * Handles the server reply to placing an order. The reply is read as XML with a pull parser that
 * looks for status and text elements. When both are found, a PaymentResult is built from them. A
 * success status reloads the product, opens the billing-address screen without animation and
 * clears awaitingCartLoad. Any other status is shown as an error with the server's own status and
 * text, and a null reply or a missing pair shows the generic download error.
 */
package app.checkout.ui;

import android.content.Intent;

import com.weltaren.collectors.missingStickers.PurchaseProcess.MSBillingAddress;
import com.weltaren.collectors.missingStickers.PurchaseProcess.Order;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import app.network.ApiClient;
import app.i18n.LanguageManager;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BillingCallback extends ApiClient.Callback {
    public final AddStickersFragment owner;

    public BillingCallback(AddStickersFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onError(String message) {
        AddStickersFragment.showError(owner,
                LanguageManager.getInstance().translate("alert.generic.error"),
                message);
    }

    @Override
    public void onSuccess(String response) {
        if (response != null) {
            String status = null;
            String text = null;
            List<String> strings = new ArrayList<>();
            List<String> prices = new ArrayList<>();
            List<String> stickerIds = new ArrayList<>();
            List<String> orderIds = new ArrayList<>();
            Order newOrder = Order.get();
            PaymentResult paymentResult = null;
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();

                parser.setInput(new StringReader(response));
                int eventType = parser.getEventType();
                // Walks every parser event; tag names are compared case-insensitively at any
                // depth, so a later status or text element overwrites an earlier one.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        String eltName = parser.getName();
                        if (eltName.equalsIgnoreCase("status")) {
                            // nextText leaves the parser on the matching end tag, and the next()
                            // call below moves past it.
                            status = parser.nextText();
                        } else if (eltName.equalsIgnoreCase("text")) {
                            text = parser.nextText();
                        }
                    }
                    eventType = parser.next();
                    // The result is rebuilt after each event once both values are set, so it holds
                    // the last pair seen before the document ends.
                    if (status != null && text != null)
                        paymentResult = new PaymentResult(status, text);
                }
            } catch (XmlPullParserException e) {
                // On a parse failure, any result already built from earlier events is still used
                // below; otherwise the generic error path runs.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (paymentResult != null) {
                status = paymentResult.status;
                text = paymentResult.text;

                // The comparison ignores case, so "SUCCESS" also counts as placed.
                if (status.equalsIgnoreCase("success")) {
                    // We successfully placed the order. continue to the billing address screen
                    owner.loadProduct();
                    Intent orderIntent = new Intent(owner.getActivity(), MSBillingAddress.class);
                    orderIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    owner.startActivity(orderIntent);
                    // Cleared only on the success path, after the billing screen has been started.
                    owner.awaitingCartLoad = false;
                } else {
                    // The server's status becomes the dialog title and its text the message.
                    AddStickersFragment.showError(owner, status, text);
                }

            } else {
                // Reached when the reply was parsed but no status and text pair was found.
                AddStickersFragment.showError(owner,
                        LanguageManager.getInstance().translate("download.error.title"),
                        LanguageManager.getInstance().translate("download.error.text"));
            }

        } else {
            AddStickersFragment.showError(owner,
                    LanguageManager.getInstance().translate("download.error.title"),
                    LanguageManager.getInstance().translate("download.error.text"));
        }
    }

}
