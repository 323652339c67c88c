/*
 * Keeps one in-memory checkout order shared across screens, plus a saved history of orders. The
 * order's data is held as strings and string maps with plain getters and setters. get lazily
 * creates the shared instance. Past orders are kept as one Gson JSON array in the default
 * SharedPreferences under PREF_SAVED_COMPLEX_ORDER_TAG: saveToPreferences reads that array,
 * appends an order and writes it back, and getOrderListFromPreferences reads it. convertToJSON
 * copies the fields into a c_2 object by key.
 */
package com.weltaren.collectors.missingStickers.PurchaseProcess;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltaren.collectors.xmlmodel.CartItem;

import app.analytics.AppHelper;

import com.google.gson.internal.Primitives;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import m.a.c_2;

import org.json.JSONException;

public class Order implements Serializable {

    public static final String PREF_SAVED_ORDER_TAG = "saved_orders";
    public static final String PREF_SAVED_COMPLEX_ORDER_TAG = "saved_new_orders";
    private static final String TAG = Order.class.getSimpleName();
    /**
     * The shared order returned by get; stays set for the life of the process.
     */
    private static Order instance;
    private String entity_id;
    private String name;
    private String qty;
    private List<CartItem> items = new ArrayList<>();
    private String icon;
    private String formated_price;
    private String formated_subtotal;
    private String currency_code;
    private String grandTotal;
    private String privacy_policy;
    private String order_text;
    private String method;
    private String order_id;
    private String transaction_id;
    private String order_status;
    private String date;
    /**
     * New orders start as "not_sent"; a saved order's own value replaces this when it is parsed
     * back with Gson.
     */
    private String payment_confirmation_status = "not_sent";
    private String appcode;
    private String frontendToken;
    private String billingAddress;
    private String shippingAddress;
    private String shippingMethod;
    /**
     * Insertion-ordered maps, so their entries keep the order in which they were put.
     */
    private LinkedHashMap<String, String> options;
    private LinkedHashMap<String, String> totals;
    private String post_data;


    /**
     * Returns an empty list when the key is missing or empty, or when parsing throws, because the
     * exception is caught and dropped. Only a successful parse replaces the empty list.
     */
    public static List<Order> getOrderListFromPreferences() {

        Context ctx = AppHelper.appContext;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);

        boolean containsSavedOrder
                = sp.contains(Order.PREF_SAVED_COMPLEX_ORDER_TAG);
        List<Order> orderList = new ArrayList<>();
        Gson gson = new Gson();

        try {

            if (containsSavedOrder) {

                String savedOrderString = sp.getString(Order.PREF_SAVED_COMPLEX_ORDER_TAG, null);
                if (!TextUtils.isEmpty(savedOrderString)) {

                    // The TypeToken subclass keeps the generic type ArrayList<Order> at runtime,
                    // so Gson builds Order objects instead of maps.
                    Type type = new TypeToken<ArrayList<Order>>() {
                    }.getType();
                    orderList = gson.fromJson(savedOrderString, type);
                }
            }

        } catch (Exception e) {
            String messageException = e.getLocalizedMessage();

        }

        return orderList;

    }

    /**
     * Read, append, rewrite: the whole saved list is serialized again on each call, so the stored
     * string grows with every order. If the stored text cannot be parsed, the exception is caught
     * and the new order is not saved.
     */
    public static void saveToPreferences(Order order) {

        Context ctx = AppHelper.appContext;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);

        try {
            List<Order> orderList =
                    readOrderList(sp);
            orderList.add(order);

            String orderListString
                    = new Gson().toJson(orderList);
            SharedPreferences.Editor editor = sp.edit();
            editor
                    .putString(
                            PREF_SAVED_COMPLEX_ORDER_TAG,
                            orderListString
                    );

            // apply writes to memory at once and to disk in the background, so a read right after
            // sees the new list.
            editor.apply();
        } catch (Exception e) {
            String messageException = e.getLocalizedMessage();

        }

    }

    /**
     * Unlike getOrderListFromPreferences, a parse failure here is not caught and reaches the
     * caller.
     */
    private static List<Order> readOrderList(SharedPreferences sp) {
        List<Order> orderList = new ArrayList<>();
        String savedOrderString = sp.getString(PREF_SAVED_COMPLEX_ORDER_TAG, null);
        if (!TextUtils.isEmpty(savedOrderString)) {
            Type type = new TypeToken<ArrayList<Order>>() {
            }.getType();
            orderList = new Gson().fromJson(savedOrderString, type);
        }
        return orderList;
    }

    /**
     * Creates the instance on first call with no locking, so it is meant to be called from one
     * thread. Every later call returns the same object.
     */
    public static Order get() {

        if (instance == null) {
            instance = new Order();
        }
        return instance;
    }

    private String serializeToString(Serializable collectionObject) {
        // Produces the Gson JSON text of this order.
        return new Gson().toJson(this);
    }

    private Order deserializeFromString(String object) {
        // Primitives.wrap leaves a non-primitive class unchanged, so this casts the parsed value
        // to Order.
        return Primitives.wrap(Order.class).cast(new Gson().fromJson(object, Order.class));
    }

    /**
     * Each field is put under its own field name, and the items list is not included. If a put
     * throws, the exception is printed and the object holds only the keys put before it.
     */
    public c_2 convertToJSON() {

        c_2 json = new c_2();

        try {

            json.put("entity_id", getEntity_id());
            json.put("name", getName());
            json.put("qty", getQty());
            json.put("icon", getIcon());
            json.put("formated_price", getFormated_price());
            json.put("formated_subtotal", getFormated_subtotal());
            json.put("privacy_policy", getPrivacy_policy());
            json.put("order_id", getOrder_id());
            json.put("transaction_id", getTransaction_id());
            json.put("currency_code", getCurrency_code());
            json.put("order_status", getOrder_status());
            json.put("order_text", getOrder_text());
            json.put("method", getMethod());
            json.put("date", getDate());
            json.put("payment_confirmation_status", getPayment_confirmation_status());
            json.put("post_data", getPost_data());
            json.put("appcode", getAppcode());
            json.put("frontendToken", getFrontendToken());

            json.put("billingAddress", getBillingAddress());
            json.put("shippingAddress", getShippingAddress());
            json.put("shippingMethod", getShippingMethod());

            // The options and totals maps are put as map objects, not strings.
            json.put("options", getOptions());
            json.put("totals", getTotals());
            json.put("grandTotal", getGrandTotal());


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public String getEntity_id() {
        return entity_id;
    }

    public void setEntity_id(String entity_id) {
        this.entity_id = entity_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    /**
     * Returns the list itself, not a copy, so a caller's changes to it change this order.
     */
    public List<CartItem> getItems() {
        return items;
    }

    public void setItems(List<CartItem> items) {
        this.items = items;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getFormated_price() {
        return formated_price;
    }

    public void setFormated_price(String formated_price) {
        this.formated_price = formated_price;
    }

    public String getFormated_subtotal() {
        return formated_subtotal;
    }

    public void setFormated_subtotal(String formated_subtotal) {
        this.formated_subtotal = formated_subtotal;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }

    public String getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(String grandTotal) {
        this.grandTotal = grandTotal;
    }

    public String getPrivacy_policy() {
        return privacy_policy;
    }

    public void setPrivacy_policy(String privacy_policy) {
        this.privacy_policy = privacy_policy;
    }

    public String getOrder_text() {
        return order_text;
    }

    public void setOrder_text(String order_text) {
        this.order_text = order_text;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAppcode() {
        return appcode;
    }

    public void setAppcode(String appcode) {
        this.appcode = appcode;
    }

    public String getFrontendToken() {
        return frontendToken;
    }

    public void setFrontendToken(String frontendToken) {
        this.frontendToken = frontendToken;
    }

    public String getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(String billingAddress) {
        this.billingAddress = billingAddress;
    }

    public String getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(String shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public String getShippingMethod() {
        return shippingMethod;
    }

    /**
     * Holds whatever the caller passes; this class does not check it against the server's rate
     * list.
     */
    public void setShippingMethod(String shippingMethod) {
        this.shippingMethod = shippingMethod;
    }

    public LinkedHashMap<String, String> getOptions() {
        return options;
    }

    /**
     * Keeps the caller's map itself, so later changes to that map show up here and in
     * convertToJSON.
     */
    public void setOptions(LinkedHashMap<String, String> options) {
        this.options = options;
    }

    public LinkedHashMap<String, String> getTotals() {
        return totals;
    }

    /**
     * Also keeps the caller's map itself; convertToJSON puts it under "totals" next to grandTotal.
     */
    public void setTotals(LinkedHashMap<String, String> totals) {
        this.totals = totals;
    }

    public String getPost_data() {
        return post_data;
    }

    /**
     * Stored as given and sent out by convertToJSON under the key "post_data".
     */
    public void setPost_data(String post_data) {
        this.post_data = post_data;
    }

    public String getPayment_confirmation_status() {
        return payment_confirmation_status;
    }

    /**
     * Replaces the "not_sent" starting value; convertToJSON writes whatever is held under
     * "payment_confirmation_status".
     */
    public void setPayment_confirmation_status(String payment_confirmation_status) {
        this.payment_confirmation_status = payment_confirmation_status;
    }
}
