/*
 * Shows an order for review and places it. onCreateView fills the addresses and shipping method
 * from the order at hand. It then either draws the order passed in the arguments, or posts the
 * review request and, on reply, builds the items with XPath (parseOrderWsdl) and the options,
 * totals and privacy policy with a pull parser (parseOrderReview) before showItems and showTotals
 * draw them. The pay button shows the loader, fetches an app code on a worker thread and, without
 * waiting for it, saves the order; the save reply's status decides between storing the order in
 * preferences and showing an error. The order field is the state all these steps share.
 */
package app.checkout.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.country.Countries;
import app.stores.StoreAvailabilityCache;
import app.ui.ToolbarFragment;
import app.network.ApiClient;
import app.text.TextHelper;
import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;

import com.weltaren.collectors.R;
import com.weltaren.collectors.cart.NonScrollListView;
import com.weltaren.collectors.customText.HLightTextView;
import com.weltaren.collectors.missingStickers.PurchaseProcess.Order;
import com.weltaren.collectors.xmlmodel.CartItem;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import m.a.c_2;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Order review page: addresses, shipping method, items, totals and privacy policy.
 *
 * When launched without {@link #getArguments() arguments} the order is read from the server:
 * a {@code POST} to {@code ?control=checkout&action=orderReview} returns an XML document with
 * the items, options, totals and privacy policy parsed below. When launched <b>with</b> an
 * {@code Order} argument the order is rendered directly.
 * <p>
 * Tapping {@code button_pay_with_paypal} requests the app code on a background thread and submits
 * the order with {@code postParams[dettaglicanale]=app_PCollectors_Android} and
 * {@code postParams[payment][method]=paypalmobile}.
 */
public class OrderReviewFragment extends ToolbarFragment {

    /**
     * Each instance has its own holder, which onCreateView points at its view's widgets.
     */
    public final SummaryViews views = new SummaryViews();

    /**
     * Starts as whatever Order.get() returns. It is replaced by the argument order in onCreateView
     * or by the parsed order when the review reply arrives, and then updated in place by the save
     * reply.
     */
    public Order order = Order.get();
    /**
     * Rebuilt on each showItems call, so it wraps the item list of the order drawn last.
     */
    public BaseAdapter adapter;

    /**
     * Parent that showTotals appends one label per total to; it is set in onCreateView before any
     * total can be drawn.
     */
    public LinearLayout containerCenter;
    public NonScrollListView productList;

    /**
     * True when the order came in the arguments. It turns off the server load and the pay button,
     * and makes onResume hide the loader.
     */
    public boolean hasOrderArgs = false;

    public boolean paypalClicked = false;

    /**
     * Filled by onCreateView from the inflated layout. The fields are null until then, so
     * showTotals and the address setup must run after it.
     */
    public static class SummaryViews {
        public TextView billingAddress;
        public TextView shippingAddress;
        public TextView shippingMethod;
        public WebView privacyPolicy;
    }

    private List<CartItem> products = new ArrayList<CartItem>();

    /**
     * Written by the worker thread started from the pay button; it is null until that thread gets
     * an app code.
     */
    public String orderToken = null;

    /* Constructors
   --------------------------------------------------*/
    public OrderReviewFragment() { }

    /* Lifecycle methods
	--------------------------------------------------*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the soft keyboard if a view still has focus; getCurrentFocus returns null when
        // none does, and then there is nothing to hide.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching, because the framework adds the returned view to container
        // itself.
        View currentView = inflater.inflate(R.layout.fragment_order_review, container, false);

        // An order passed as argument is shown as is
        if (getArguments() != null) {

            hasOrderArgs = true;

            // Replaces the default order. The key must be "order_details" and hold a serialized
            // Order: a missing key gives null, and another type makes the cast throw.
            order = (Order) getArguments().getSerializable("order_details");
        }

        if (this.activity != null && this.activity.toolbar != null) {
            // The toolbar state is saved here and restored in onDestroy, so the title and button
            // changes below do not outlive this screen.
            this.activity.toolbar.saveState();
            this.activity.toolbar.setTitle(LanguageManager.getInstance().translate("label.order.review.title"));
            this.activity.toolbar.setBackButtonVisible(true);
            this.activity.toolbar.setSearchButtonVisible(false);
        }

        productList = (NonScrollListView) currentView.findViewById(R.id.order_product_list);

        LinearLayout containerTop = (LinearLayout) currentView.findViewById(R.id.ll_container);
        containerCenter = (LinearLayout) currentView.findViewById(R.id.ll_container_center);

        // Privacy Policy
        views.privacyPolicy = ((WebView) currentView.findViewById(R.id.privacy_policy));

        // Billing address
        views.billingAddress = ((TextView) currentView.findViewById(R.id.billing_address));
        // The addresses and shipping method are set once, from the order held at this point. The
        // server load further down redraws only the items, totals and privacy policy.
        String billingStrBilling = formatAddress(this.order.getBillingAddress());
        views.billingAddress.setText(billingStrBilling);

        // Shipping address and method
        views.shippingAddress = ((TextView) currentView.findViewById(R.id.shipping_address));
        String shippingStr = formatAddress(this.order.getShippingAddress());
        String shipping = formatAddress(this.order.getShippingAddress());
        views.shippingAddress.setText(shipping);
        views.shippingMethod = ((TextView) currentView.findViewById(R.id.shipping_method));
        views.shippingMethod.setText(this.order.getShippingMethod());

        // Without an order argument, load it from the webservice.
        if (!hasOrderArgs) {

            ApiClient api = ApiClient.getInstance();
            ApiClient.Callback callback = new ApiClient.Callback() {
                @Override
                public void onError(String error) {
                    // A failed review request hides the loader and shows the error text in a
                    // generic alert; nothing is drawn.
                    hideLoader();
                    AlertDialogHelper.showDialog(activity, LanguageManager.getInstance().translate("alert.generic.error"), error, getString(android.R.string.ok), "", null, null);
                }

                @Override
                public void onSuccess(String result) {
                    // Order review XML content
                    if (result != null) {
                        // The loader stays up until showItems or showTotals hides it after
                        // drawing.
                        showLoader(OrderReviewFragment.this);

                        // Items come from the DOM pass here, while options, totals and privacy
                        // policy come from the pull pass over the same text in the next call. Both
                        // must run before showItems and showTotals.
                        Order orderModel = OrderReviewFragment.this.parseOrderWsdl(result);

                        OrderReviewFragment.this.order = orderModel;

                        OrderReviewFragment.this.parseOrderReview(OrderReviewFragment.this.order, result);

                        showItems(OrderReviewFragment.this.order);
                        showTotals(OrderReviewFragment.this.order);
                    }
                }
            };

            // The reply body reaches onSuccess as a string; a failure reaches onError with a
            // message that goes straight into the alert.
            api.executeAsync(new HttpPost(String.format("%s?control=checkout&action=orderReview", api.getBaseUrl())), null, callback, 1);
        } else {
            // An order passed in is shown read only: the pay button is hidden and the order is
            // drawn at once, with no request.
            currentView.findViewById(R.id.button_pay_with_paypal).setVisibility(View.GONE);
            showItems(this.order);
            showTotals(this.order);
            hideLoader();
        }

        // Paypal button
        currentView.findViewById(R.id.button_pay_with_paypal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoader(OrderReviewFragment.this);
                paypalClicked = true;

                try {
                    // Get Order Token and proceed
                    new Thread() {
                        @Override
                        public void run() {

                            // getAppCode is called synchronously here, which is why this runs off
                            // the UI thread. Its result is also kept in orderToken.
                            orderToken = StoreAvailabilityCache.getInstance().getAppCode(Countries.getInstance().selectedCountry, LanguageManager.getInstance().currentLanguage);

                            if (orderToken != null) {

                                order.setAppcode(orderToken);

                                // The config request starts only when an app code was found, and
                                // that code is first stored on the order.
                                ApiClient.getInstance().loadConfig(orderToken, new OrderPaymentCallback(OrderReviewFragment.this));

                            } else {

                                // With no app code, the generic download error is shown on the UI
                                // thread and no config is requested.
                                new Handler(Looper.getMainLooper()).post(() -> showError(LanguageManager.getInstance().translate("download.error.title"), LanguageManager.getInstance().translate("download.error.text")));
                            }
                        }
                    }.start();

                    // Parameters sent by saveOrder below: the channel detail and the payment
                    // method.
                    c_2 postParams = new c_2();
                    postParams.put("postParams[dettaglicanale]", "app_PCollectors_Android");
                    postParams.put("postParams[payment][method]", "paypalmobile");

                    // Called right after the worker thread starts, so the save waits neither for
                    // the app code nor for setAppcode.
                    ApiClient.getInstance().saveOrder(postParams, new ApiClient.Callback() {

                        @Override
                        public void onError(String error) {
                            hideLoader();
                            AlertDialogHelper.showDialog(activity, LanguageManager.getInstance().translate("alert.generic.error"), error, getString(android.R.string.ok), "", null, null);
                        }

                        @Override
                        public void onSuccess(String result) {
                            // Handle Success
                            if (result != null) {

                                List<String> cardsSku = new ArrayList<String>();
                                List<String> qty = new ArrayList<String>();
                                List<String> price = new ArrayList<String>();
                                List<String> listName = new ArrayList<String>();

                                Order model = Order.get();

                                String currencyCode = null;
                                String status = null;
                                String text = null;
                                // This local String shadows the order field for the rest of the
                                // callback, which is why the field is reached as
                                // OrderReviewFragment.this.order below.
                                String order = null;
                                PaymentResult payment = null;

                                // Parse XML
                                try {

                                    XmlPullParserFactory xmlFactory = XmlPullParserFactory.newInstance();
                                    XmlPullParser xpp = xmlFactory.newPullParser();
                                    xpp.setInput(new StringReader(result));

                                    int xmlEventPosition = xpp.getEventType();

                                    // Walks every event of the reply. Status, text and order_id
                                    // are matched by tag name, ignoring case and at any depth, and
                                    // a repeated tag overwrites the earlier value.
                                    while (xmlEventPosition != XmlPullParser.END_DOCUMENT) {

                                        if (xmlEventPosition == XmlPullParser.START_TAG) {

                                            String name = xpp.getName();

                                            if (name.equalsIgnoreCase("status")) {
                                                status = xpp.nextText();

                                            } else if (name.equalsIgnoreCase("text")) {
                                                text = xpp.nextText();

                                            } else if (name.equalsIgnoreCase("order_id")) {
                                                order = xpp.nextText();
                                            }
                                        }

                                        // Once status and text are both set, the result is rebuilt
                                        // on every later event. An order_id that appears after
                                        // them therefore still ends up in it.
                                        if (status != null && text != null) {
                                            payment = new PaymentResult(status, text, order);
                                        }

                                        xmlEventPosition = xpp.next();
                                    }
                                } catch (XmlPullParserException e) {
                                    // A parse error stops the walk, but any result built before it
                                    // is still used below.
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // The result exists only if both status and text were read before
                                // the walk ended; without it, the generic download error is shown.
                                if (payment != null) {
                                    status = payment.status;
                                    text = payment.text;
                                    order = payment.detail;

                                    OrderReviewFragment.this.order.setOrder_id(order);
                                    OrderReviewFragment.this.order.setOrder_text(text);
                                    OrderReviewFragment.this.order.setOrder_status(status);

                                    // Status is compared ignoring case. A status other than
                                    // success or error only stores the id, text and status on the
                                    // order.
                                    if (status.equalsIgnoreCase("success")) {

                                        OrderReviewFragment.this.order.getGrandTotal();

                                        // Store configuration for the selected country and language
                                        StoreAvailabilityCache storeCache = StoreAvailabilityCache.getInstance();
                                        String country = Countries.getInstance().selectedCountry;
                                        String language = LanguageManager.getInstance().currentLanguage;
                                        String storeConfig;

                                        try {
                                            // Without overrides, storeConfig stays null, so
                                            // neither the currency nor the date is touched.
                                            if (storeCache.overrides != null) {
                                                // The key is country and language in lower case,
                                                // joined by a hyphen: country "IT" with language
                                                // "en" gives "it-en". When t yields null for that
                                                // key, the per-country value from a is used instead.
                                                String key = String.format("%s-%s", country.toLowerCase(), language.toLowerCase());
                                                storeConfig = storeCache.overrides.t(key);
                                                if (storeConfig == null) {
                                                    storeConfig = storeCache.overrides.a(country).toString();
                                                }
                                            } else {
                                                storeConfig = null;
                                            }
                                        } catch (JSONException e) {
                                            // A JSON failure is treated like having no overrides,
                                            // so no currency or date is set.
                                            e.printStackTrace();
                                            storeConfig = null;
                                        }

                                        if (storeConfig != null) {

                                            // Currency code from the store configuration
                                            try {
                                                XmlPullParser configParser = XmlPullParserFactory.newInstance().newPullParser();
                                                configParser.setInput(new StringReader(storeConfig));

                                                // Stops at the first currencyCode start tag, at any
                                                // depth, and keeps its text.
                                                for (int eventPosition = configParser.getEventType(); eventPosition != XmlPullParser.END_DOCUMENT; eventPosition = configParser.next()) {
                                                    if (eventPosition == XmlPullParser.START_TAG
                                                            && configParser.getName().equalsIgnoreCase("currencyCode")) {
                                                        String code = configParser.nextText();
                                                        OrderReviewFragment.this.order.setCurrency_code(code);
                                                        currencyCode = code;
                                                        break;
                                                    }
                                                }
                                            } catch (XmlPullParserException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }

                                            // Set again after the walk. With no currencyCode tag,
                                            // or a parse error before one, the currency becomes
                                            // null.
                                            OrderReviewFragment.this.order.setCurrency_code(currencyCode);

                                            Calendar calendar = Calendar.getInstance();
                                            // Calendar.MONTH counts from zero, hence the plus one.
                                            // The parts are day/month/year with no zero padding.
                                            OrderReviewFragment.this.order.setDate(String.format("%s/%s/%s",
                                                    Integer.valueOf(calendar.get(Calendar.DAY_OF_MONTH)),
                                                    Integer.valueOf(calendar.get(Calendar.MONTH) + 1),
                                                    Integer.valueOf(calendar.get(Calendar.YEAR))));
                                        }

                                        // The placed order joins the order history.
                                        Order.saveToPreferences(OrderReviewFragment.this.order);
                                        // On success the loader is hidden here; the error branches
                                        // hide it through showError.
                                        hideLoader();

                                    } else if (status.equalsIgnoreCase("error")) {

                                        // The server's own status and text become the dialog's
                                        // title and message.
                                        OrderReviewFragment.this.showError(status, text);
                                    }

                                } else {

                                    OrderReviewFragment.this.showError(LanguageManager.getInstance().translate("download.error.title"), LanguageManager.getInstance().translate("download.error.text"));
                                }
                            } else {

                                // A null body gets the same generic error as a reply without a
                                // status and text.
                                OrderReviewFragment.this.showError(LanguageManager.getInstance().translate("download.error.title"), LanguageManager.getInstance().translate("download.error.text"));
                            }
                        }
                    });

                } catch (JSONException e) {

                    // The worker thread's body runs outside this try, so the JSONException can
                    // only come from the c_2 puts or saveOrder; it skips the save.
                    e.printStackTrace();
                }
            }
        });

        return currentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.activity != null && this.activity.toolbar != null) {

            // Undoes the saveState from onCreateView.
            this.activity.toolbar.restoreState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.activity != null && this.activity.toolbar != null) {
            // Applied again on each resume, so returning to this screen shows its title and
            // buttons again.
            this.activity.toolbar.setTitle(LanguageManager.getInstance().translate("label.order.review.title"));
            this.activity.toolbar.setBackButtonVisible(true);
            this.activity.toolbar.setSearchButtonVisible(false);
        }

        if (hasOrderArgs) {
            // No request is pending when the order came in the arguments, so nothing else would
            // hide the loader after a resume.
            hideLoader();
        }
    }

    /* Private
	--------------------------------------------------*/
    public final String formatAddress(String source) {
        // source must not be null. Each comma-separated piece is appended, followed by "\r\n ",
        // after a leading space, so "A,B" becomes " A\r\n B\r\n ". Doubled commas add empty lines,
        // while trailing empty pieces are dropped by split.
        String regex = ",";
        List<String> lines = Arrays.asList(source.split(regex));
        String target = " ";
        String carriage = "\r\n ";

        for (int i = 0; i < lines.size(); i++) {
            String current = lines.get(i);

            target = TextHelper.concat2(TextHelper.newBuilder(target).append(current).toString(), carriage);
        }

        return target;
    }

    public final void showTotals(final Order order) {
        // A null order draws nothing and leaves the loader as it is.
        if (order == null) {
            return;
        }

        try {

            // Totals
            if (order.getTotals() != null) {

                // Entries come in map order. With the LinkedHashMap built by parseOrderReview,
                // that is the order in which the totals appear in the reply.
                for (Map.Entry<String, String> entry : order.getTotals().entrySet()) {

                    // parseOrderReview marks the grand total by prefixing its title. For example,
                    // key "GRAND_TOTAL_MARKER_Total" with value "12.50" is drawn as "Total: 12.50"
                    // at size 20 in the red colour; other totals use size 18 and grey.
                    boolean isGrandTotal = entry.getKey().startsWith("GRAND_TOTAL_MARKER_");

                    // labels - total and value
                    HLightTextView label = new HLightTextView(getActivity());
                    label.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    label.setId(this.getId());

                    if (isGrandTotal) {
                        label.setTextSize(20);
                        label.setText(String.format("%s: %s", entry.getKey().replace("GRAND_TOTAL_MARKER_", ""), entry.getValue()));
                        label.setTextColor(getActivity().getResources().getColor(R.color.red_panini_color));
                    } else {
                        label.setTextSize(18);
                        label.setText(String.format("%s: %s", entry.getKey(), entry.getValue()));
                        label.setTextColor(getActivity().getResources().getColor(R.color.gray_panini_color));
                    }

                    // Labels are appended, so each call adds one row per total under what is
                    // already in the container.
                    containerCenter.addView(label);
                }
            }

            // Privacy Policy
            String privacyPolicy = String.format("<div style='font-size:14px;font-family:exo;background-color:transparent; color:#7c7c7c;'>%s<div>", order.getPrivacy_policy());
            // Loaded with a base URL, so the '#' of the colour is not read as a URL fragment.
            views.privacyPolicy.loadDataWithBaseURL(null, privacyPolicy, "text/html", "UTF-8", null);

            // Reached only when every total and the policy were drawn without an exception.
            hideLoader();

        } catch (Exception e) {

            // Any failure while drawing is swallowed, which also skips hideLoader.
            String log = e.getLocalizedMessage();
        }
    }

    public final void showItems(Order order) {
        if (order == null) {
            return;
        }

        try {

            // Products
            adapter = new CartItemAdapter(getActivity(), order.getItems());
            // The adapter holds the list returned by getItems, and the list view reads it through
            // getCount and getView.
            productList.setAdapter((CartItemAdapter) adapter);
            adapter.notifyDataSetChanged();

            hideLoader();

        } catch (Exception e) {

            // Swallowed as in showTotals, so a failure skips hideLoader.
            String log = e.getLocalizedMessage();
        }
    }

    public final void showError(String title, String message) {
        // Hidden first, so the spinner does not keep running behind the dialog.
        hideLoader();

        AlertDialogHelper.showDialog(getActivity(), title, message, getString(android.R.string.ok), "", null, null);
    }

    /* Static methods
    --------------------------------------------------*/
    public static void showLoader(OrderReviewFragment fragment) {
        // Static and taking the fragment, so the network callbacks can call it. It does nothing
        // before the view exists or once the fragment is no longer added.
        if (fragment.getView() != null && fragment.isAdded()) {
            View spinner = fragment.getView().findViewById(R.id.collection_spinning_loader);
            if (spinner != null) {
                spinner.setVisibility(View.VISIBLE);
            }
        }
    }


    public final void hideLoader() {
        // Same guard as showLoader. INVISIBLE keeps the spinner's space in the layout.
        if (getView() != null && this.isAdded()) {
            View spinner = getView().findViewById(R.id.collection_spinning_loader);
            if (spinner != null) {
                spinner.setVisibility(View.INVISIBLE);
            }
        }
    }

    // View holders
    public static class ItemViewHolder {
        /**
         * Stored as a row's tag, so a recycled row skips the findViewById calls.
         */
        public TextView label;
        public TextView price;
        public TextView qty;
        public TextView subtotal;
        public TextView cardsLabel;
        public TextView birthdayLabel;
        public TextView genderLabel;
    }

    // Adapter
    public class CartItemAdapter extends BaseAdapter {

        public LayoutInflater inflater;
        public List<CartItem> items = null;

        /**
         * activity supplies the inflater. items may be null, which the adapter treats as an empty
         * list.
         */
        public CartItemAdapter(Activity activity, List<CartItem> items) {

            this.items = items;

            // Inflater
            this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list gives zero rows, so getView and getItem are not asked for positions.
            return this.items != null ? this.items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return this.items != null ? this.items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so ids do not follow an item when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            // With a null list, contentView is returned unchanged.
            if (this.items != null) {

                ItemViewHolder viewHolder;
                if (contentView == null) {

                    // Inflater item content
                    contentView = inflater.inflate(R.layout.order_review_product_item, null);

                    viewHolder = new ItemViewHolder();
                    viewHolder.label = (TextView) contentView.findViewById(R.id.product_label);
                    viewHolder.price = (TextView) contentView.findViewById(R.id.order_price);
                    viewHolder.qty = (TextView) contentView.findViewById(R.id.order_qty);
                    viewHolder.subtotal = (TextView) contentView.findViewById(R.id.order_subTotal);
                    viewHolder.cardsLabel = (TextView) contentView.findViewById(R.id.order_review_product_item_cards_label);
                    viewHolder.birthdayLabel = (TextView) contentView.findViewById(R.id.order_review_product_item_birthday_label);
                    viewHolder.genderLabel = (TextView) contentView.findViewById(R.id.order_review_product_item_gender_label);

                    contentView.setTag(viewHolder);

                } else {
                    // A recycled row carries the holder that was set when it was inflated above.
                    viewHolder = (ItemViewHolder) contentView.getTag();
                }

                // Current product
                CartItem product = this.items.get(position);
                if (product != null) {

                    // Labels
                    viewHolder.label.setText(product.getName());
                    viewHolder.price.setText(product.getFormattedPrice());
                    viewHolder.qty.setText(String.valueOf(product.getQuantity()));
                    viewHolder.subtotal.setText(product.getFormattedSubtotal());

                    // Is options present?
                    if (product.getRawOptions() != null) {

                        int index = 0;

                        // Options are placed by iteration order: the first goes into the cards
                        // label, the second into the birthday label and the third into the gender
                        // label. Any further options are not shown.
                        for (Map.Entry<String, String> entry : product.getRawOptions().entrySet()) {

                            // Joins the option's label and text, so label "Size" with text "L"
                            // shows "Size: L".
                            String optionLabel = entry.getKey().concat(": ").concat(entry.getValue());

                            switch (index) {
                                case 0:
                                    viewHolder.cardsLabel.setText(optionLabel);
                                    viewHolder.cardsLabel.setVisibility(View.VISIBLE);
                                    break;

                                case 1:
                                    viewHolder.birthdayLabel.setText(optionLabel);
                                    viewHolder.birthdayLabel.setVisibility(View.VISIBLE);
                                    break;

                                case 2:
                                    viewHolder.genderLabel.setText(optionLabel);
                                    viewHolder.genderLabel.setVisibility(View.VISIBLE);
                                    break;
                            }

                            ++index;
                        }
                    }
                }
            }

            return contentView;
        }
    }

    /* Utils
   ---------------------------------------------------------------------------------------------*/

    public final NodeList selectNodes(Node node, String xpathExpression) {

        // Uses a new factory and XPath on each call. The result is null when node is null, the
        // expression is empty or it fails to compile.
        XPathFactory xpf = XPathFactory.newInstance();
        Object result = null;

        try {

            if (node != null && !TextUtils.isEmpty(xpathExpression)) {

                result = xpf.newXPath().compile(xpathExpression).evaluate(node, XPathConstants.NODESET);
            }

        } catch (XPathExpressionException e) {

            String log = e.getLocalizedMessage();
        }

        return (NodeList) result;
    }

    public final String evaluateText(Node node, String xpathExpression) {

        XPathFactory xpf = XPathFactory.newInstance();
        String value = null;

        try {

            if (node != null && !TextUtils.isEmpty(xpathExpression)) {

                // Returns the first matching node's value. The callers' expressions end in text(),
                // so that value is the element's text.
                Object result = xpf.newXPath().compile(xpathExpression).evaluate(node, XPathConstants.NODESET);
                if (result != null) {

                    value = ((NodeList) result).item(0).getNodeValue();
                }
            }

        } catch (XPathExpressionException e) {

            String log = e.getLocalizedMessage();
        }

        return value;
    }

    public final String selectAttribute(Node node, String xpathExpression, String attr) {

        XPathFactory xpf = XPathFactory.newInstance();
        String value = null;

        try {

            if (node != null && !TextUtils.isEmpty(xpathExpression)) {

                // Evaluates to a single node, the first match, and reads attr from it. value stays
                // null when that node has no such attribute.
                Object result = xpf.newXPath().compile(xpathExpression).evaluate(node, XPathConstants.NODE);
                Node target = ((Node) result).getAttributes().getNamedItem(attr);

                if (target != null) {
                    value = target.getNodeValue();
                }
            }

        } catch (XPathExpressionException e) {

            String log = e.getLocalizedMessage();
        }

        return value;
    }

    /* Parse XMLs
   ---------------------------------------------------------------------------------------------*/
    private Order parseOrderWsdl(String wsdl) {

        // Returns what Order.get() gives, with its item list cleared and refilled. Null or empty
        // input returns it untouched.
        Order orderObject = Order.get();

        if (!TextUtils.isEmpty(wsdl)) {

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);

            try {
                DocumentBuilder xmlBuilder = factory.newDocumentBuilder();

                InputSource xml = new InputSource(new StringReader(wsdl));
                Document doc = xmlBuilder.parse(xml);

                // reset items
                orderObject.getItems().clear();

                if (doc != null) {

                    // Items
                    NodeList items = this.selectNodes(doc, "/response//products//item");
                    // Matches item elements anywhere under a products element below the response
                    // root.
                    for (int i = 0; i < items.getLength(); i++) {

                        CartItem item = new CartItem();

                        Node itemNode = items.item(i);

                        // entity_id and qty must be integer text. A missing or non-numeric value
                        // throws, and the outer catch ends parsing, keeping the items added so
                        // far.
                        item.setEntityId(Integer.parseInt(this.evaluateText(itemNode, "entity_id/text()")));
                        item.setName(this.evaluateText(itemNode, "name/text()"));
                        item.setQuantity(Integer.parseInt(this.evaluateText(itemNode, "qty/text()")));
                        // Prices come from the regular attribute of formated_price and
                        // formated_subtotal, not from their text.
                        item.setFormattedPrice(this.selectAttribute(itemNode, "formated_price", "regular"));
                        item.setFormattedSubtotal(this.selectAttribute(itemNode, "formated_subtotal", "regular"));

                        NodeList options = this.selectNodes(itemNode, "options/option");
                        if (options != null) {
                            for (int j = 0; j < options.getLength(); j++) {

                                Node optionNode = options.item(j);
                                if (optionNode != null) {
                                    // Each option element needs both label and text attributes.
                                    // Labels act as keys, so a repeated label keeps the later
                                    // text.
                                    item.getRawOptions().put(optionNode.getAttributes().getNamedItem("label").getNodeValue(), optionNode.getAttributes().getNamedItem("text").getNodeValue());
                                }
                            }
                        }

                        orderObject.getItems().add(item);
                    }
                }

            } catch (Exception e) {

                // Any parse failure is swallowed, and the partly filled order is returned.
                String log = e.getLocalizedMessage();
            }
        }

        return orderObject;
    }

    /**
     * Walks the reply once and, on order, sets the options, the totals (with the grand total's raw
     * value) and the privacy policy text.
     */
    private void parseOrderReview(Order order, String rawXML) {

        try {

            XmlPullParserFactory xmlFactory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = xmlFactory.newPullParser();

            xpp.setInput(new StringReader(rawXML));
            int xmlEventPosition = xpp.getEventType();

            while (xmlEventPosition != XmlPullParser.END_DOCUMENT) {

                if (xmlEventPosition == XmlPullParser.START_TAG) {

                    String name = xpp.getName();

                    // Options
                    if (name.equalsIgnoreCase("options")) {

                        // Each nested loop consumes events itself until the matching end tag, then
                        // hands control back to the outer walk.
                        boolean doEnd = false;

                        // Starts on the options start tag that the outer loop is on; the first
                        // pass skips it by name.
                        int eventPosition = xpp.getEventType();
                        String TAG = null;

                        LinkedHashMap<String, String> properties = new LinkedHashMap<>();

                        while (eventPosition != XmlPullParser.END_DOCUMENT && !doEnd) {
                            TAG = xpp.getName();

                            if (eventPosition == XmlPullParser.START_TAG) {
                                // Every start tag inside options, other than options itself, adds
                                // its label and text attributes. A missing attribute is stored as
                                // null.
                                if(!TAG.equalsIgnoreCase("options")){

                                    String lableOption = xpp.getAttributeValue(null, "label");
                                    String textOption =  xpp.getAttributeValue(null, "text");
                                    properties.put(lableOption, textOption);
                                }

                            } else if (eventPosition == XmlPullParser.END_TAG) {
                                if (TAG.equalsIgnoreCase("options")) {
                                    doEnd = true;
                                }
                            }

                            eventPosition  = xpp.next();
                        }

                        // Called once for each options element in the reply.
                        order.setOptions(properties);

                    } else
                        // Totals
                        if (name.equalsIgnoreCase("totals")) {

                            boolean doEnd = false;

                            int eventPosition = xpp.getEventType();
                            String TAG = null;
                            String title = null;
                            String value = null;
                            String formatedValue = null;
                            boolean isGrandTotal = false;

                            LinkedHashMap<String, String> totals = new LinkedHashMap<>();

                            while (eventPosition != XmlPullParser.END_DOCUMENT && !doEnd) {
                                TAG = xpp.getName();

                                if (eventPosition == XmlPullParser.START_TAG) {
                                    if(!TAG.equalsIgnoreCase("totals")) {

                                        // grand_total's start tag comes before its children, so
                                        // the flag is already set when that total's three values
                                        // are read.
                                        if (TAG.equalsIgnoreCase("grand_total")) {
                                            isGrandTotal = true;
                                        }
                                         else if(TAG.equalsIgnoreCase("title")){title = xpp.nextText();
                                        }else if(TAG.equalsIgnoreCase("value")){value = xpp.nextText();
                                        }else if(TAG.equalsIgnoreCase("formated_value")){ formatedValue = xpp.nextText();}

                                        // An entry is written once title, value and formated_value
                                        // have all been read, and then the three are cleared for
                                        // the next total. Title "Subtotal", value "10" and
                                        // formated_value "10.00" give the key "Subtotal" mapped to
                                        // "10.00".
                                        if (title != null && value != null && formatedValue != null){

                                            if (isGrandTotal) {
                                                // For the grand total, the raw value goes on the
                                                // order and the formatted one goes into the map
                                                // under the marker prefix that showTotals strips.
                                                order.setGrandTotal(value);
                                                totals.put("GRAND_TOTAL_MARKER_" + title, formatedValue);
                                            }else { totals.put(title, formatedValue);}
                                            title = null;
                                            value = null;
                                            formatedValue = null;
                                            isGrandTotal = false;
                                        }
                                    }

                                }
                                else if (eventPosition == XmlPullParser.END_TAG) {
                                    if (TAG.equalsIgnoreCase("totals")) {
                                        doEnd = true;
                                    }
                                }

                                eventPosition  = xpp.next();
                            }

                            // A LinkedHashMap keeps the reply's order. A repeated title keeps its
                            // first position but takes the later value.
                            order.setTotals(totals);

                        } else
                            // Privacy Policy
                             if (name.equalsIgnoreCase("content")) {
                                 // The text of any content element becomes the privacy policy; a
                                 // later content element overwrites it.
                                 order.setPrivacy_policy(xpp.nextText());
                        }
                }

                xmlEventPosition = xpp.next();
            }

        } catch (XmlPullParserException e) {
            // An error stops the walk; values already set on order stay.
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
