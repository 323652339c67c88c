/*
 * Checks the cart screen reached from the online store: totals per quantity, a change the store
 * refuses, coupons, removal with confirmation, and checkout. setUp adds product 11 from
 * StoreOnlineProductListActivity, which finishes the store and starts CartActivity, and every test
 * then works on that cart. quantity and row read the first cart line through the adapter, building
 * a fresh row view each time so clicks reach the current item.
 */
package com.weltaren.collectors.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.weltaren.collectors.R;
import com.weltaren.collectors.missingStickers.PurchaseProcess.MSBillingAddress;
import com.weltaren.collectors.storeOnline.StoreOnlineProductListActivity;
import com.weltaren.collectors.xmlmodel.CartItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.App;
import support.Shop;

/** Cart: lines with totals, quantity plus/minus, a refused change, coupon, remove, checkout. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    /**
     * Set in setUp, so each test starts with a new cart holding five packets.
     */
    private CartActivity cart;

    /** Five packets (their minimum) from the online store, which opens the cart. */
    @Before
    public void setUp() throws Exception {
        // Shop.ready prepares the store for Italy in Italian.
        Shop.ready("IT", "it");
        StoreOnlineProductListActivity store = Shop.open(StoreOnlineProductListActivity.class, new Intent().putExtra("PRODUCT_ID_TAG", "11"));
        assertTrue(Shop.shows(store, "Stelle del Campionato 2025 - packets"));
        // The add button is clicked on a row view built directly from the adapter for position 0.
        store.productList.getAdapter().getView(0, null, store.productList).findViewById(R.id.store_online_element_list_btn_add_to_cart).performClick();
        assertTrue(App.waitFor(store::isFinishing, 10000));
        // Shop.next returns the activity the finished store started.
        cart = (CartActivity) Shop.next(store);
        // €5.00 for five packets is €1.00 each, and the later totals follow that price.
        assertTrue(Shop.shows(cart, "€5.00"));
    }

    private int quantity() {
        // Reads the model rather than the screen, so it shows what the cart kept after a refused
        // change.
        return ((CartItem) cart.adapter.items.get(0)).getQuantity();
    }

    private View row() {
        // Each call binds a new row view to the current item, so its buttons act on fresh state.
        return cart.adapter.getView(0, null, cart.cartList);
    }

    @Test
    public void quantityPlusMinusAndARefusedChange() {
        assertTrue(Shop.shows(cart, "I prodotti nel tuo carrello:"));
        row().findViewById(R.id.cart_item_btn_quantity_plus).performClick();
        // Six packets at €1.00 give €6.00.
        assertTrue(Shop.shows(cart, "€6.00"));
        assertEquals(6, quantity());
        row().findViewById(R.id.cart_item_btn_quantity_minus).performClick();
        assertTrue(Shop.shows(cart, "€5.00"));
        // Four packets are below the minimum: the store refuses, and the cart is not taken as changed.
        row().findViewById(R.id.cart_item_btn_quantity_minus).performClick();
        // Waits for the loader to go, then a fixed half second since a refusal leaves nothing else
        // to wait on; both wait results are ignored.
        App.waitFor(() -> cart.findViewById(R.id.collection_spinning_loader).getVisibility() != View.VISIBLE, 5000);
        App.waitFor(() -> false, 500);
        assertEquals(5, quantity());
    }

    @Test
    public void couponChangesTheTotalsAndCheckoutOpensTheBillingForm() {
        cart.discountCodeInput.setText("NOSUCHCODE");
        cart.applyDiscountButton.performClick();
        // An unknown code has to bring up a dialog; the ternary turns the wait's boolean into a
        // non-null check.
        assertNotNull(App.waitFor(() -> Shop.dialog() != null, 5000) ? "" : null);
        // The dialog is dismissed before the next code is tried.
        Shop.press(DialogInterface.BUTTON_POSITIVE);
        cart.discountCodeInput.setText("SCONTO10");
        cart.applyDiscountButton.performClick();
        // SCONTO10 takes €0.50 off €5.00, giving €4.50.
        assertTrue(Shop.shows(cart, "€4.50"));
        assertTrue(Shop.shows(cart, "Discount (SCONTO10)"));

        cart.checkoutButton.performClick();
        // Checkout starts the billing address form.
        assertEquals(MSBillingAddress.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removeAfterConfirmation() {
        row().findViewById(R.id.cart_item_btn_delete).performClick();
        assertTrue(App.waitFor(() -> Shop.dialog() != null, 5000));
        // Negative cancels, and the line stays.
        Shop.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, cart.adapter.getCount());
        row().findViewById(R.id.cart_item_btn_delete).performClick();
        assertTrue(App.waitFor(() -> Shop.dialog() != null, 5000));
        // Positive confirms; removal is asynchronous, so the count is polled down to zero.
        Shop.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(App.waitFor(() -> cart.adapter.getCount() == 0, 10000));
        assertTrue(Shop.shows(cart, "Il tuo carrello è vuoto."));
    }
}
