/*
 * Checks the online store screens under Robolectric: the product list with its category strip,
 * search and one-tap add, the product detail with its quantity field, and the error path for a
 * country without an app code. Each test calls Shop.ready itself with its own arguments, then
 * follows any purchase into the cart with Shop.next and checks the cart's formatted total.
 */
package com.weltaren.collectors.storeOnline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.weltaren.collectors.R;
import com.weltaren.collectors.cart.CartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.App;
import support.Shop;

/** Online store: category strip, product list, add with the minimum quantity, search, product detail. */
@RunWith(RobolectricTestRunner.class)
public class StoreOnlineTest {

    /** "open.store.online.10" (navigateTo) sends PRODUCT_ID_TAG 10. */
    @Test
    public void categoryStripProductListSearchAndAddWithTheMinimumQuantity() throws Exception {
        Shop.ready("IT", "it");
        StoreOnlineProductListActivity store = Shop.open(StoreOnlineProductListActivity.class, new Intent().putExtra("PRODUCT_ID_TAG", "10"));
        assertTrue(Shop.shows(store, "Stelle del Campionato 2025 - album"));
        assertTrue(Shop.shows(store, "Packets"));
        assertFalse("the missing-sticker root is left out", App.screenTexts(store).contains("Missing stickers"));
        assertFalse("unsalable products are left out", App.screenTexts(store).contains("Football Stars 2024 - album"));

        Shop.click(store, "Packets");
        assertTrue(Shop.shows(store, "Stelle del Campionato 2025 - packets"));
        store.onToolbarSearch("album", null);
        // The search filters productAdapter within the chosen Packets category: "album" matches no
        // product there, while "box of sticker" matches one.
        assertEquals(0, store.productAdapter.getCount());
        store.onToolbarSearch("box of sticker", null);
        assertEquals(1, store.productAdapter.getCount());

        // getView builds a fresh row for position 0, the one product left after the search, and
        // its add-to-cart button is clicked with no quantity entered.
        store.productList.getAdapter().getView(0, null, store.productList).findViewById(R.id.store_online_element_list_btn_add_to_cart).performClick();
        assertTrue(App.waitFor(store::isFinishing, 10000));
        Activity cart = Shop.next(store);
        assertTrue(cart instanceof CartActivity);
        // The backend's cartAdd falls back to min_sale_qty when no qty field is sent and refuses
        // any quantity below it, so this total covers at least the minimum quantity.
        assertTrue(Shop.shows(cart, "€5.00"));
    }

    @Test
    public void productDetailQuantityAndPurchase() throws Exception {
        Shop.ready("IT", "it");
        GenericProductActivity detail = Shop.open(GenericProductActivity.class, new Intent().putExtra("product_id", "201"));
        assertTrue(Shop.shows(detail, "Stelle del Campionato 2025 - album"));
        assertTrue(Shop.shows(detail, "7.90"));
        assertTrue(Shop.shows(detail, "Year: 2025"));
        assertTrue(Shop.shows(detail, "Language: ITA"));
        EditText quantity = detail.quantityField;
        quantity.setText("0");
        // A quantity of 0 must disable the purchase button.
        assertFalse(detail.findViewById(R.id.purchaseProductButton).isEnabled());
        quantity.setText("2");
        detail.findViewById(R.id.purchaseProductButton).performClick();
        assertTrue(App.waitFor(detail::isFinishing, 10000));
        Activity cart = Shop.next(detail);
        // The backend multiplies the unit price by qty: 2 × 7.90 = 15.80.
        assertTrue(Shop.shows(cart, "€15.80"));
    }

    /** Without an app code for the country, the store and cart screens show their error and close. */
    @Test
    public void withoutAnAppCodeTheStoreAndTheCartClose() throws Exception {
        Shop.ready("US", "en");
        StoreOnlineProductListActivity store = Shop.open(StoreOnlineProductListActivity.class, new Intent());
        // The backend's config/init answers with an error when the app code is null or empty; this
        // press dismisses the store's error dialog, and finishing is checked at once with no wait.
        Shop.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(store.isFinishing());
        CartActivity cart = Shop.open(CartActivity.class, new Intent());
        Shop.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(cart.isFinishing());
    }
}
