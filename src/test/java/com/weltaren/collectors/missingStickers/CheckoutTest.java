/*
 * Robolectric tests drive checkout from a cart holding five packets through the billing form, the
 * optional shipping form, the shipping method list, the order review, placing the order and the
 * order history. setUp adds the first product from the online store, follows the activity started
 * by the cart's checkout button, and leaves each test on the built billing screen. The helpers
 * walk the window's view tree to find fields: text fields by hint, select cells by label or hint,
 * and checkboxes by row label. They then type into them, pick from their dialogs and press
 * continue. Results are read back from alert dialogs, from the Order singleton and from the order
 * list kept in preferences.
 */
package com.weltaren.collectors.missingStickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.checkout.ui.OrderReviewFragment;
import app.i18n.LanguageManager;
import backend.StoreApi;

import com.weltaren.collectors.R;
import com.weltaren.collectors.cart.CartActivity;
import com.weltaren.collectors.missingStickers.PurchaseProcess.MSBillingAddress;
import com.weltaren.collectors.missingStickers.PurchaseProcess.MSShippingAddress;
import com.weltaren.collectors.missingStickers.PurchaseProcess.MSShippingMethod;
import com.weltaren.collectors.missingStickers.PurchaseProcess.Order;
import com.weltaren.collectors.missingStickers.TransactionHistory.MSTransactionHistory;
import com.weltaren.collectors.storeOnline.StoreOnlineProductListActivity;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import support.App;
import support.Shop;

/** Checkout from the cart: billing, shipping, shipping method, review, placing, history. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * Assigned in setUp. JUnit builds a new test instance for each test method, so every test gets
     * its own billing activity.
     */
    private MSBillingAddress billing;

    /** Five packets in the cart (from the online store); the cart's checkout button opens billing. */
    @Before
    public void setUp() throws Exception {
        Shop.ready("IT", "it");
        StoreOnlineProductListActivity store = Shop.open(StoreOnlineProductListActivity.class, new Intent().putExtra("PRODUCT_ID_TAG", "11"));
        assertTrue(Shop.shows(store, "Stelle del Campionato 2025 - packets"));
        // Taps the add-to-cart button of the first row in the product list. The store then
        // finishes, and the cart is taken as the activity it started next.
        store.productList.getAdapter().getView(0, null, store.productList).findViewById(R.id.store_online_element_list_btn_add_to_cart).performClick();
        assertTrue(App.waitFor(store::isFinishing, 10000));
        CartActivity cart = (CartActivity) Shop.next(store);
        assertTrue(Shop.shows(cart, "€5.00"));
        cart.checkoutButton.performClick();
        billing = (MSBillingAddress) Shop.next(cart);
        // The helpers search the view tree for fields, so the test waits until the activity
        // reports its form built before any of them run.
        assertTrue(App.waitFor(() -> billing.formBuilt, 10000));
    }

    /**
     * Expected messages are built from the same keys the app translates, so the assertions hold in
     * whichever language is current.
     */
    private static String t(String key) {
        return LanguageManager.getInstance().translate(key);
    }

    /**
     * Fails with the hint's name when no matching field exists. This makes a changed hint show up
     * as a clear assertion message rather than a null pointer.
     */
    private static void type(Activity activity, String hint, String text) {
        EditText field = findHint(activity.getWindow().getDecorView(), hint);
        assertNotNull("no field " + hint, field);
        field.setText(text);
    }

    private static EditText findHint(View v, String hint) {
        // Uses a prefix match, so "City" also finds a hint with more text after it. The search is
        // depth-first, and only visible fields count, so a field in a hidden section is never
        // typed into.
        if (v instanceof EditText && v.getVisibility() == View.VISIBLE && ((EditText) v).getHint() != null
                && ((EditText) v).getHint().toString().startsWith(hint)) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = findHint(((ViewGroup) v).getChildAt(i), hint);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the select cell under this label and picks the entry in its list dialog. */
    private static void pick(Activity activity, String label, int entry) {
        View cell = findLabel(activity.getWindow().getDecorView(), label);
        assertNotNull("no cell " + label, cell);
        ((View) cell.getParent()).findViewById(R.id.form_item_placeholder_select).performClick();
        // The condition never holds, so the call just uses its full 50 ms as a pause before the
        // dialog is fetched.
        App.waitFor(() -> false, 50);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The entry is a zero-based list index. In fillBilling, index 0 turns into country "IT",
        // region "58" and gender "1".
        dialog.getListView().setItemChecked(entry, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor(() -> false, 50);
    }

    private static View findLabel(View v, String label) {
        // Because && binds tighter than ||, this matches a visible TextView that is either a form
        // label whose text equals the label exactly or a select placeholder whose hint equals it.
        // Unlike findHint, no prefix match is used here.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && (v.getId() == R.id.form_item_label && label.contentEquals(((TextView) v).getText())
                || v.getId() == R.id.form_item_placeholder_select && ((TextView) v).getHint() != null && label.contentEquals(((TextView) v).getHint()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findLabel(((ViewGroup) v).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Fills only the six text fields the billing and shipping forms share. Country, region, gender
     * and date are picked separately.
     */
    private static void address(Activity activity) {
        type(activity, "First name", "Mario");
        type(activity, "Last name", "Rossi");
        type(activity, "Street", "Via Roma 1");
        type(activity, "City", "Roma");
        type(activity, "Postcode", "00100");
        type(activity, "Telephone", "061234567");
    }

    private void fillBilling() {
        address(billing);
        pick(billing, "Country*", 0);
        pick(billing, "Region", 0);
        pick(billing, "Gender*", 0);
        // The date-of-birth label is the translated key with a trailing "*", so it is matched in
        // the current language.
        View dob = findLabel(billing.getWindow().getDecorView(), t("label.form.date_of_birth") + "*");
        ((View) dob.getParent()).findViewById(R.id.form_item_placeholder_select).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 0 means 15 January 1990. The test checks only
        // the year of this date.
        picker.updateDate(1990, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor(() -> false, 50);
    }

    private void submit(Activity activity) {
        activity.findViewById(R.id.btn_continue).performClick();
        App.waitFor(() -> false, 50);
    }

    @Test
    public void billingFormChecksPickersAndSubmit() {
        submit(billing);
        assertEquals(t("label.productpurchase.validation.empty_field"), Shop.dialog());
        Shop.press(DialogInterface.BUTTON_POSITIVE);

        fillBilling();
        assertEquals("IT", billing.countryId);
        assertEquals("58", billing.regionId);
        assertEquals("1", billing.genderId);
        assertEquals(1990, billing.dobCalendar.get(java.util.Calendar.YEAR));
        // A required field typed in and cleared again is empty too.
        type(billing, "City", "");
        submit(billing);
        assertEquals(t("label.productpurchase.validation.empty_field"), Shop.dialog());
        Shop.press(DialogInterface.BUTTON_POSITIVE);
        type(billing, "City", "Roma");

        type(billing, "E-mail", "mario@");
        submit(billing);
        // "mario@" has no domain part and gets the invalid-mail message.
        assertEquals(t("label.productpurchase.validation.invalid_mail"), Shop.dialog());
        Shop.press(DialogInterface.BUTTON_POSITIVE);
        // A non-ASCII character inside an otherwise well-formed address gets a different message,
        // text.input.invalid.
        type(billing, "E-mail", "mario\u0142@example.com");
        submit(billing);
        assertEquals(t("text.input.invalid"), Shop.dialog());
        Shop.press(DialogInterface.BUTTON_POSITIVE);
        // The e-mail is optional: an empty one passes.
        type(billing, "E-mail", "");

        CheckBox save = findCheck(billing.getWindow().getDecorView(), "Save in address book");
        // Ticking the address-book box is what makes the saved_address preference hold the name
        // checked at the end of the test.
        save.performClick();
        submit(billing);
        assertTrue(App.waitFor(() -> Shop.next(billing) instanceof MSShippingMethod, 10000));
        // The billing summary joins name, street and "city region postcode" with commas. Region
        // entry 0 shows as Lazio here.
        assertTrue(Order.get().getBillingAddress().startsWith("Mario Rossi,Via Roma 1,Roma Lazio 00100"));
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(billing).getString("saved_address", "").contains("Mario"));
    }

    private static CheckBox findCheck(View v, String label) {
        if (v instanceof ViewGroup) {
            View title = v.findViewById(R.id.form_item_label);
            // findViewById also searches descendants, so an outer container would match too. The
            // limit of fewer than four children keeps the match on a single small row.
            if (title instanceof TextView && ((TextView) title).getText().toString().startsWith(label) && v.findViewById(R.id.form_item_placeholder_check) != null
                    && ((ViewGroup) v).getChildCount() < 4) {
                return (CheckBox) v.findViewById(R.id.form_item_placeholder_check);
            }
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CheckBox found = findCheck(((ViewGroup) v).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** "Ship to a different address": the shipping form, its country picker loading regions, its checks. */
    @Test
    public void shippingFormPickersAndChecks() {
        fillBilling();
        // With this box ticked, the continue button leads to MSShippingAddress instead of straight
        // to the method list.
        findCheck(billing.getWindow().getDecorView(), t("label.billing.ship_to_different_address")).performClick();
        submit(billing);
        final Activity[] next = {null};
        assertTrue(App.waitFor(() -> (next[0] = Shop.next(billing)) != null, 10000));
        MSShippingAddress shipping = (MSShippingAddress) next[0];
        // The shipping form fills in after the activity starts, so the test waits for its Country
        // cell before submitting.
        assertTrue(App.waitFor(() -> findLabel(shipping.getWindow().getDecorView(), "Country*") != null, 10000));

        submit(shipping);
        assertEquals(t("label.productpurchase.validation.empty_field"), Shop.dialog());
        Shop.press(DialogInterface.BUTTON_POSITIVE);

        address(shipping);
        type(shipping, "First name", "Giulia");
        pick(shipping, "Country*", 0);
        // Region entry 2 resolves to id "60", unlike entry 0 ("58") on the billing form.
        pick(shipping, "Region", 2);
        assertEquals("60", shipping.regionId);
        type(shipping, "City", "");
        submit(shipping);
        assertEquals(t("label.productpurchase.validation.empty_field"), Shop.dialog());
        Shop.press(DialogInterface.BUTTON_POSITIVE);
        type(shipping, "City", "Roma");
        submit(shipping);
        assertTrue(App.waitFor(() -> Shop.next(shipping) instanceof MSShippingMethod, 10000));
        // The shipping form has no address-book field; the order still has the address.
        assertTrue(Order.get().getShippingAddress().startsWith("Giulia Rossi"));
    }

    /**
     * Without the different-address box, billing leads straight to the methods. A non-null adapter
     * means the shipping rates have loaded.
     */
    private MSShippingMethod toMethods() {
        fillBilling();
        submit(billing);
        final Activity[] next = {null};
        assertTrue(App.waitFor(() -> (next[0] = Shop.next(billing)) != null, 10000));
        MSShippingMethod methods = (MSShippingMethod) next[0];
        assertTrue(App.waitFor(() -> methods.adapter != null, 10000));
        return methods;
    }

    /** Continue tapped before the shipping rates have arrived does nothing; the rates still load. */
    @Test
    public void continueBeforeTheRatesLoadedDoesNotCrash() {
        fillBilling();
        submit(billing);
        // Peeks without taking the intent, so Shop.next can still take the methods activity once
        // the network is held.
        assertTrue(App.waitFor(() -> shadowOf(billing).peekNextStartedActivity() != null, 10000));
        // The network is slower than the user: the rate request waits until the tap is done.
        CountDownLatch network = Shop.holdNetwork();
        MSShippingMethod methods;
        try {
            methods = (MSShippingMethod) Shop.next(billing);
            methods.findViewById(R.id.btn_continue).performClick();
        } finally {
            // Releasing the latch in finally lets the held rate request go on even if the click
            // throws. Otherwise later requests would stay blocked.
            network.countDown();
        }
        assertTrue(App.waitFor(() -> methods.adapter != null, 10000));
        assertEquals(2, methods.adapter.getCount());
    }

    /** The methods listed, one chosen; the payment method set; the review with items, totals, addresses. */
    @Test
    public void shippingMethodThenOrderReview() {
        MSShippingMethod methods = toMethods();
        assertEquals(2, methods.adapter.getCount());
        methods.findViewById(R.id.btn_continue).performClick();
        // Continue with no method ticked gives the empty-shipping-method message and does not open
        // the review.
        assertEquals(t("label.productpurchase.validation.empty_shipping_method"), Shop.dialog());
        Shop.press(DialogInterface.BUTTON_POSITIVE);

        // Row 1 is the courier method. The review total of €11.90 differs from the €7.50 shown for
        // row 0 in placeOrderAndOrderHistory.
        methods.adapter.getView(1, null, methods.listView).findViewById(R.id.method_checkbox).performClick();
        methods.findViewById(R.id.btn_continue).performClick();
        assertTrue(App.waitFor(() -> methods.getSupportFragmentManager().findFragmentByTag("MSOrderReview_Tag") != null, 10000));
        assertEquals("Courier", Order.get().getShippingMethod());
        assertTrue(Shop.shows(methods, "Stelle del Campionato 2025 - packets"));
        assertTrue(Shop.shows(methods, "€11.90"));
        assertTrue(Shop.shows(methods, "Via Roma 1"));
        assertTrue(Order.get().getPrivacy_policy().contains("privacy policy"));
    }

    /** Placing the order: id and status saved to the history, payment left unconfirmed; the history opens it read-only. */
    @Test
    public void placeOrderAndOrderHistory() {
        MSShippingMethod methods = toMethods();
        methods.adapter.getView(0, null, methods.listView).findViewById(R.id.method_checkbox).performClick();
        methods.findViewById(R.id.btn_continue).performClick();
        assertTrue(App.waitFor(() -> methods.getSupportFragmentManager().findFragmentByTag("MSOrderReview_Tag") != null, 10000));
        OrderReviewFragment review = (OrderReviewFragment) methods.getSupportFragmentManager().findFragmentByTag("MSOrderReview_Tag");
        assertTrue(Shop.shows(methods, "€7.50"));
        review.getView().findViewById(R.id.button_pay_with_paypal).performClick();

        // The order list in preferences gets its entry once the placing request returns. The test
        // then waits for the review's loader to hide before reading it.
        assertTrue(App.waitFor(() -> !Order.getOrderListFromPreferences().isEmpty(), 10000));
        assertTrue(App.waitFor(() -> review.getView().findViewById(R.id.collection_spinning_loader).getVisibility() != View.VISIBLE, 5000));
        List<Order> orders = Order.getOrderListFromPreferences();
        String id = orders.get(0).getOrder_id();
        assertEquals("success", orders.get(0).getOrder_status());
        // No payment step runs in the test, so the store still reports the placed order's payment
        // as not confirmed.
        assertEquals("not_confirmed", StoreApi.paymentStatus(id));

        MSTransactionHistory history = Shop.open(MSTransactionHistory.class, new Intent());
        assertEquals(1, history.adapter.getCount());
        history.listView.performItemClick(history.listView.getAdapter().getView(0, null, history.listView), 0, 0);
        App.waitFor(() -> false, 200);
        Fragment shown = history.getSupportFragmentManager().findFragmentById(R.id.main_view_fragment);
        assertTrue(shown instanceof OrderReviewFragment);
        // When the review is opened from the history, the pay button is hidden, so the past order
        // can't be paid again from there.
        assertEquals(View.GONE, shown.getView().findViewById(R.id.button_pay_with_paypal).getVisibility());
        assertTrue(Shop.shows(history, "Stelle del Campionato 2025 - packets"));
    }

    /** The toolbar back button on the billing, shipping and method screens goes back. */
    @Test
    public void toolbarBackGoesBack() {
        MSShippingMethod methods = toMethods();
        methods.findViewById(R.id.btn_back).performClick();
        assertTrue(App.waitFor(methods::isFinishing, 2000));
        billing.findViewById(R.id.btn_back).performClick();
        assertTrue(App.waitFor(billing::isFinishing, 2000));
        // Back from the billing screen finished the activity. The backBlocked flag stayed false,
        // so nothing held that back press.
        assertFalse(billing.backBlocked);
    }
}
