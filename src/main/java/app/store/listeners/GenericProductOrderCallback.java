/*
 * Chains two requests for the generic product screen: a successful store load starts a product
 * load for the activity's productId, and the product reply is XML scanned for status and text
 * elements. An "error" status is shown in a dialog. When no status and text pair is found, the
 * saved "product" preference is cleared and the reply goes to parseProduct. A failure of either
 * request hides the loader and shows a generic error dialog.
 */
package app.store.listeners;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.checkout.ui.PaymentResult;
import app.network.ApiClient;
import app.analytics.AppHelper;
import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;

import com.weltaren.collectors.missingStickers.PurchaseProcess.Order;
import com.weltaren.collectors.storeOnline.GenericProductActivity;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GenericProductOrderCallback extends ApiClient.Callback {

    private final GenericProductActivity activity;

    public GenericProductOrderCallback(GenericProductActivity activity) {
        this.activity = activity;
    }

    /**
     * The store request failed: the loader is hidden first, then the dialog shows the translated
     * generic error title, the message and the platform OK label.
     */
    @Override
    public void onError(String message) {
        activity.hideCollectionLoader();
        AlertDialogHelper.showDialog(
                this.activity.activity,
                LanguageManager.getInstance().translate("alert.generic.error"),
                message,
                this.activity.getString(android.R.string.ok),
                "",
                null,
                null
        );
    }

    @Override
    public void onSuccess(String response) {
        // The store reply itself is not inspected; any success starts the product request, and
        // that request's callback handles everything that follows.
        ApiClient.getInstance().loadProduct(this.activity.productId, new ApiClient.Callback() {
            // The product request failed: the loader is hidden and the same error dialog is shown
            // as for a store failure.
            @Override
            public void onError(String error) {
                activity.hideCollectionLoader();
                AlertDialogHelper.showDialog(
                        GenericProductOrderCallback.this.activity.activity,
                        LanguageManager.getInstance().translate("alert.generic.error"),
                        error,
                        GenericProductOrderCallback.this.activity.getString(android.R.string.ok),
                        "",
                        null,
                        null
                );
            }

            @Override
            public void onSuccess(String responseProduct) {
                if (responseProduct != null) {
                    new ArrayList<>();
                    new ArrayList<>();
                    new ArrayList<>();
                    new ArrayList<>();
                    Order.get();
                    // This stays null unless both a status and a text element are read, and a null
                    // value here is what sends the reply to parseProduct below.
                    PaymentResult responseStatus = null;
                    try {
                        //Obtenemos un 'parseador' de XML
                        XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
                        XmlPullParser xpp = parserFactory.newPullParser();
                        xpp.setInput(new StringReader(responseProduct));
                        int eventType = xpp.getEventType();
                        String text = null;
                        String status = null;
                        // Mientras que el evento sea de fin del documento
                        // recorreremos todas las etiquetas
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            // Si la etiqueta es de apertura...
                            if (eventType == XmlPullParser.START_TAG) {
                                // Obtenemos el nombre de la etiqueta
                                String tag = xpp.getName();
                                // Tag names match without regard to case, and nextText returns the
                                // element's text and leaves the parser on its end tag.
                                if (tag.equalsIgnoreCase("status")) {
                                    status = xpp.nextText();
                                } else if (tag.equalsIgnoreCase("text")) {
                                    text = xpp.nextText();
                                }
                            }
                            // This is checked after every event, so once both values are set a
                            // PaymentResult is rebuilt on each later event, and a later status or
                            // text replaces the earlier one. For example,
                            // <r><status>error</status><text>No stock</text></r> yields ("error",
                            // "No stock").
                            if (status != null && text != null) {
                                responseStatus = new PaymentResult(status, text);
                            }
                            eventType = xpp.next();
                        }
                    } catch (XmlPullParserException e) {
                        // A malformed reply ends the scan early and keeps any pair already built.
                        // If no pair was built, the reply is still handed to parseProduct.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (responseStatus != null) {
                        String status = responseStatus.status;
                        String text = responseStatus.text;
                        // Only an "error" status, matched without regard to case, produces a
                        // dialog, and the status itself serves as the title. Any other status ends
                        // the callback with no further action.
                        if (status.equalsIgnoreCase("error")) {
                            GenericProductOrderCallback.this.activity.showDialog(status, text);
                        }
                    } else {
                        // Drop any stored product before parsing the new one
                        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppHelper.appContext);
                        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
                        if (defaultSharedPreferences.contains("product")) {
                            editor.remove("product").apply();
                        }
                        GenericProductOrderCallback.this.activity.parseProduct(responseProduct);
                    }
                } else {
                    GenericProductOrderCallback.this.activity.showDialog(LanguageManager.getInstance().translate("download.error.title"),
                            LanguageManager.getInstance().translate("download.error.text"));
                }
            }
        });
    }
}
