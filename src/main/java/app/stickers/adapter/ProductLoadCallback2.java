/*
 * Reacts to a finished request for MSProductActivity by starting loadProduct for the activity's
 * productId and handling that second reply. The first reply's content is not read. The product
 * reply is scanned as XML for status and text elements. When both are found and status is error,
 * the text is shown. When no such pair is found, the stored "product" preference is removed and
 * the reply goes to parseProductXml. A null reply shows the generic download error, and errors
 * from either request hide the loader and show an error dialog.
 */
package app.stickers.adapter;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.analytics.AppHelper;
import app.checkout.ui.PaymentResult;
import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;
import app.network.ApiClient;
import com.weltaren.collectors.missingStickers.ProductBrowsing.MSProductActivity;
import com.weltaren.collectors.missingStickers.ProductBrowsing.Product;
import com.weltaren.collectors.missingStickers.PurchaseProcess.Order;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProductLoadCallback2 extends ApiClient.Callback {

    public final MSProductActivity activity;

    public ProductLoadCallback2(MSProductActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(String message) {
        activity.hideCollectionLoader();
        AlertDialogHelper.showDialog(activity.activity, LanguageManager.getInstance().translate("alert.generic.error"), message,
                activity.getString(android.R.string.ok), "", null, null);
    }

    @Override
    public void onSuccess(String response) {
        // The nested callback uses the same outer activity field, so both replies act on one
        // screen.
        ApiClient.getInstance().loadProduct(activity.productId, new ApiClient.Callback() {
            @Override
            public void onError(String message) {
                activity.hideCollectionLoader();
                AlertDialogHelper.showDialog(activity.activity, LanguageManager.getInstance().translate("alert.generic.error"), message,
                        activity.getString(android.R.string.ok), "", null, null);
            }

            @Override
            public void onSuccess(String response) {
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
                            // Every start tag is checked; nextText returns the element's text and
                            // leaves the parser on its end tag.
                            while (eventType != XmlPullParser.END_DOCUMENT) {
                                if (eventType == XmlPullParser.START_TAG) {
                                    String tag = xpp.getName();
                                    if (tag.equalsIgnoreCase("status")) {
                                        status = xpp.nextText();
                                    } else if (tag.equalsIgnoreCase("text")) {
                                        text = xpp.nextText();
                                    }
                                }
                                // A PaymentResult is made only once both values are non-null, so a
                                // reply with a status but no text is treated as product data
                                // below.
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
                            // A status other than error, such as success, shows nothing and leaves
                            // the stored product untouched.
                            if(status.equalsIgnoreCase("error")) {
                                activity.showErrorDialog(status, text);
                            }
                        } else {
                            // clear any previously downloaded product data
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppHelper.appContext);
                            SharedPreferences.Editor editor = preferences.edit();
                            // The key is removed only when present, and apply writes the change
                            // asynchronously, so this call does not wait for storage.
                            if (preferences.contains("product")) {
                                editor.remove("product").apply();
                            }
                            // Parsing runs after the removal, so the stored "product" entry no
                            // longer holds earlier data when parseProductXml runs.
                            activity.parseProductXml(response);
                        }
                } else {
                    activity.showErrorDialog(LanguageManager.getInstance().translate("download.error.title"),
                            LanguageManager.getInstance().translate("download.error.text"));
                }
            }
        });
    }
}
