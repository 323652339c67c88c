/*
 * Shows the checkout's shipping rates as a list and sends the one the user picks. onCreate posts a
 * request for the rates. Its callback parses the XML reply twice: first for a status and text
 * pair, and, when no pair is found, for rate tags that become rows in a ShippingMethodAdapter. The
 * continue button posts the code of the first row whose value is "true" and passes the reply to a
 * ShippingMethodCallback. The chosen index survives recreation through the saved-state bundle and
 * selectedRate, and the submitting flag set before the save request is read by onBackPressed.
 */
package com.weltaren.collectors.missingStickers.PurchaseProcess;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;

import com.weltaren.collectors.BaseFragmentActivity;
import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;
import com.weltaren.common.FloatingButtons;

import app.checkout.ui.CancelClickListener;
import app.checkout.ui.CancelDialogListener;
import app.checkout.ui.FinishActivityRunnable;
import app.checkout.ui.FinishActivityRunnable2;
import app.checkout.ui.OptionData;
import app.checkout.ui.OrderReviewFragment;
import app.checkout.ui.PaymentResult;
import app.checkout.ui.ShippingMethodAdapter;
import app.checkout.ui.ShippingMethodCallback;

import app.analytics.AnalyticsTracker;
import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;
import app.network.ApiClient;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import m.a.c_2;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MSShippingMethod extends BaseFragmentActivity {

    public static final int DEFAULT_INDEX = 0;


    /**
     * Rows parsed from the latest rates reply; replaced as a whole when the reply arrives and
     * handed to the adapter.
     */
    public List<OptionData> rates = new ArrayList<OptionData>();
    /**
     * Index of the row to mark selected once the rates arrive; 999 means none, the same marker
     * onSaveInstanceState uses.
     */
    public int selectedRate = 999;
    public ShippingMethodAdapter adapter;
    public ListView listView;
    /**
     * Alias of this activity so the anonymous listeners and static helpers can reach it without
     * qualifying this.
     */
    public MSShippingMethod activity = this;
    /**
     * Set just before the save request is sent; until then back navigation always works.
     */
    public boolean submitting = false;
    /**
     * When set, onResume hides the loader.
     */
    public boolean pendingRefresh = false;


    @Override
    public boolean shouldReloadCollection() {
        // Returning false keeps the base activity from reloading its collection for this screen.
        return false;
    }

    @Override
    public void updateToolbar() {
        if(toolbar!=null){
            toolbar.setTitle(LanguageManager.getInstance().translate("title.view.shipping_methods"));
            toolbar.setBackButtonVisible(true);
            toolbar.setSearchButtonVisible(false);
        }
    }

    @Override
    public FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[] getFloatingButtonTypes() {
        // An empty array, so this screen shows no floating buttons.
        FloatingButtons.FLOATING_BUTTON_EVENT_TYPE BTN_TYPES[] = {
        };
        return BTN_TYPES;
    }

    @Override
    public void onBackPressed() {
        OrderReviewFragment frg = (OrderReviewFragment) getSupportFragmentManager().findFragmentByTag("MSOrderReview_Tag");
        // Back is ignored in one case only: the order-review fragment exists, its paypalClicked
        // flag is true and a save is in flight. Example: frg present, paypalClicked true,
        // submitting true makes all three tests false, so nothing happens.
        if ((frg != null && !frg.paypalClicked) || frg == null || !submitting){
            hideCollectionLoader();
            super.onBackPressed();
        }
    }



    @Override
    public void showCollectionLoader() {
        // The spinner may be absent from the current layout, so a missing view is skipped.
        View spin = findViewById(R.id.collection_spinning_loader);
        if (spin != null)
            spin.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideCollectionLoader() {
        View spin = findViewById(R.id.collection_spinning_loader);
        if (spin != null)
            spin.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the spinner first so it does not stay visible behind the dialog, then shows an OK
     * button and an empty second label, each wired to a runnable built around the activity.
     */
    public static void showErrorDialog(MSShippingMethod context, String title, String body) {
        context.hideCollectionLoader();
        AlertDialogHelper.showDialog(context.activity,
                title,
                body,
                context.getString(android.R.string.ok), "", new FinishActivityRunnable(context), new FinishActivityRunnable2(context));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_shipping_methods);
        active = false;
        // Only acts when some view holds focus; see hideSoftKeyboard.
        hideSoftKeyboard();

        // On recreation the saved index is kept in selectedRate and applied only after the new
        // rates list has been parsed.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("selected_rate")) {
                int rate_index = savedInstanceState.getInt("selected_rate");
                selectedRate = rate_index;
            }
        }


        ApiClient apiClient = ApiClient.getInstance();
        ApiClient.Callback callback = new ApiClient.Callback() {
            @Override
            public void onSuccess(String responseFromServerAsString) {
                // A null body counts as a download failure and opens the error dialog.
                if (responseFromServerAsString != null) {

                    ArrayList<String> values_record = new ArrayList<String>();
                    ArrayList<String> title_record = new ArrayList<String>();
                    ArrayList<String> record_name = new ArrayList<String>();
                    ArrayList<String> options_record = new ArrayList<String>();

                    PaymentResult result = null;
                    Order order = Order.get();

                    try {
                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                        XmlPullParser parser = factory.newPullParser();

                        parser.setInput(new StringReader(responseFromServerAsString));

                        String status = null;
                        String text = null;

                        int stat;
                        stat = parser.getEventType();


                        // result is built only after both a status and a text tag have been read,
                        // in either order; a reply with just one of them still counts as a rate
                        // list.
                        while (stat != XmlPullParser.END_DOCUMENT) {
                            if (stat == XmlPullParser.START_TAG) {
                                String name = parser.getName();

                                if (name.equalsIgnoreCase("status")) {
                                    status = parser.nextText();
                                } else if (name.equalsIgnoreCase("text")) {
                                    text = parser.nextText();
                                }
                            }

                            if (status != null && text != null) result = new PaymentResult(status, text);
                            stat = parser.next();
                        }
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A found status and text pair means the server sent a message instead of
                    // rates. Only the status "error", in any letter case, shows a dialog, and it
                    // is titled with the status itself.
                    if (result != null) {

                        String status = result.status;
                        String message = result.text;

                        if (status.equalsIgnoreCase("error")) {


                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                            alertDialog.setTitle(status);
                            alertDialog.setMessage(message).setPositiveButton(getString(android.R.string.ok), new CancelClickListener(MSShippingMethod.this));


                            alertDialog.show();
                        }

                    } else {

                        // Second pass over the same reply: each rate tag's label, code and
                        // formated_price attributes become one row, built with "false" as its last
                        // argument. Tags without rate rows give an empty list.
                        ArrayList<OptionData> values = new ArrayList<>();

                        try {
                            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                            XmlPullParser parser = factory.newPullParser();

                            parser.setInput(new StringReader(responseFromServerAsString));

                            int eventType = parser.getEventType();

                            String label;
                            String code;
                            String formated_price;

                            while (eventType != XmlPullParser.END_DOCUMENT) {
                                if (eventType == XmlPullParser.START_TAG) {
                                    String name = parser.getName();

                                    if (name.equalsIgnoreCase("rate")) {
                                        label = parser.getAttributeValue(null, "label");
                                        code = parser.getAttributeValue(null, "code");
                                        formated_price = parser.getAttributeValue(null, "formated_price");
                                        OptionData option = new OptionData(label, code, formated_price, "false");
                                        values.add(option);
                                    }
                                }

                                eventType = parser.next();
                            }
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        rates = values;

                        // Re-marks the row restored from the saved state. Example: a saved index
                        // of 2 sets the third row's value to "true" before the adapter is built.
                        if (selectedRate != 999) {

                            rates.get(selectedRate).value = "true";

                        }

                        listView = (ListView) findViewById(R.id.shipping_method_list_view);
                        adapter = new ShippingMethodAdapter(activity, rates);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        hideCollectionLoader();
                    }
                } else {
                    MSShippingMethod.showErrorDialog(MSShippingMethod.this,
                            LanguageManager.getInstance().translate("download.error.title"),
                            LanguageManager.getInstance().translate("download.error.text"));
                }
            }

            @Override
            public void onError(String errorMessageFromServer) {
                MSShippingMethod.showErrorDialog(MSShippingMethod.this,
                        LanguageManager.getInstance().translate("alert.generic.error"),
                        errorMessageFromServer);
            }
        };

        // The rates request is a POST with no body; the reply arrives in the callback above.
        String apiUrl = String.format("%s?control=checkout&action=shippingMethods", apiClient.getBaseUrl());
        HttpPost request = new HttpPost(apiUrl);
        apiClient.executeAsync(request, null, callback, 1);

        Button btn_continue = (Button) findViewById(R.id.btn_continue);

        btn_continue.setText(LanguageManager.getInstance().translate("button.generic.continue"));

        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing can be sent before the rates have loaded, because the adapter is only
                // created in the success callback.
                if (adapter == null) return;

                boolean validation = false;

                showCollectionLoader();

                // a shipping method counts as chosen when its value is "true"
                for (int i = 0; i < adapter.list.size(); i++) {
                    if (adapter.list.get(i).value.equalsIgnoreCase("true")) {
                        validation = true;
                        break;
                    }
                }

                // With no row marked, an info dialog asks the user to pick a method and no request
                // is sent.
                if (!validation) {
                    AlertDialog.Builder infoDialog = new AlertDialog.Builder(adapter.context);
                    infoDialog.setTitle(LanguageManager.getInstance().translate("alert.generic.info"));
                    infoDialog.setMessage(LanguageManager.getInstance().translate("label.productpurchase.validation.empty_shipping_method"))
                            .setPositiveButton(adapter.context.getString(android.R.string.ok), new CancelDialogListener(adapter));
                    infoDialog.show();
                }

                if (validation) {

                    c_2 json = null;

                    try {
                        c_2 postParams = new c_2();
                        // Only the first selected rate is used. The server receives its code,
                        // while the order records its name (its label holds the price).
                        for (int i = 0; i < adapter.list.size(); i++) {
                            if (adapter.list.get(i).value.equalsIgnoreCase("true")) {
                                postParams.put("postParams[shipping_method]", adapter.list.get(i).code);
                                adapter.order.setShippingMethod(adapter.list.get(i).name);
                                json = postParams;
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // json stays null if put threw, in which case nothing is sent and submitting
                    // stays false.
                    if (json != null) {

                        submitting = true;

                        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

                        ApiClient apiClient = ApiClient.getInstance();
                        ApiClient.Callback callback = new ShippingMethodCallback(MSShippingMethod.this);
                        String apiUrl = String.format("%s?control=checkout&action=saveShippingMethod", apiClient.getBaseUrl());

                        HttpPost request = new HttpPost(apiUrl);

                        String post_data = "";

                        try {

                            // Each parameter is appended as "&key=value", so the body starts with
                            // an ampersand. Example: one parameter with code abc gives
                            // "&postParams[shipping_method]=abc".
                            for (int i = 0; i < json.names().length(); i++) {
                                String key = json.names().g(i);
                                String value = json.h(key);
                                String new_data = String.format("&%s=%s", key, value);
                                post_data += new_data;

                            }

                            apiClient.executeAsync(request, post_data, callback, 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-notifying the adapter on resume redraws rows whose values changed while the screen
        // was hidden.
        if (pendingRefresh) hideCollectionLoader();
        AnalyticsTracker.trackScreen(this, "MSShippingMethodsView");
        MyApplication.hideAds(this);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Saves the index of the first row marked "true"; when no row is marked, or the rates
        // never loaded, no key is written and onCreate keeps the 999 marker.
        if (adapter != null) {

            int rate_index = 999;

            for (int i = 0; i < adapter.list.size(); i++) {

                if (adapter.list.get(i).value.equalsIgnoreCase("true")) {
                    rate_index = i;
                    break;
                }
            }

            if (rate_index != 999) {
                outState.putInt("selected_rate", rate_index);
            }
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void hideSoftKeyboard() {
        // Uses the focused view's window token; with nothing focused there is no keyboard to hide,
        // so nothing is done.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

}
