/*
 * Exercises the missing-sticker flow under Robolectric: the catalogue list, the product page, the
 * sticker picker and the cart that the picker opens after a purchase. Each test opens a screen
 * with Shop.open, follows it with Shop.next to the activity it started, and checks visible text
 * with Shop.shows. Data that arrives asynchronously is polled with App.waitFor under a 10-second
 * limit rather than read at once. pickerFor and addCode are the shared steps: the first carries a
 * product page through its purchase button to a ready picker, and the second enters one sticker
 * code.
 */
package com.weltaren.collectors.missingStickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.weltaren.collectors.R;
import com.weltaren.collectors.cart.CartActivity;
import com.weltaren.collectors.missingStickers.ProductBrowsing.MSProductActivity;
import com.weltaren.collectors.missingStickers.ProductBrowsing.Product;
import com.weltaren.collectors.missingStickers.ProductBrowsing.ProductListActivity;
import com.weltaren.collectors.missingStickers.PurchaseProcess.MSAddStickerActivity;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import support.App;
import support.Shop;

/** Missing-sticker catalogue, product page, picking stickers and adding them to the cart. */
@RunWith(RobolectricTestRunner.class)
public class MissingStickersTest {

    @Before
    public void setUp() throws Exception {
        Shop.ready("IT", "it");
    }

    @Test
    public void catalogueCategoriesSubcategoriesProductsAndSearch() {
        ProductListActivity list = Shop.open(ProductListActivity.class, new Intent());
        assertTrue(Shop.shows(list, "Stelle del Campionato 2025"));
        assertTrue(Shop.shows(list, "Football Stars 2025"));
        Shop.click(list, "Stelle del Campionato 2025");
        assertTrue(Shop.shows(list, "Special stickers"));
        Shop.click(list, "Special stickers");
        // Products load after the subcategory click, so the size is polled before position 0 is
        // read.
        assertTrue(App.waitFor(() -> list.products.size() == 1, 10000));
        assertEquals("1026", list.products.get(0).t("entity_id"));

        Shop.click(list, "Stickers");
        // Checking the id as well as the size keeps the wait from passing on the previous
        // subcategory's single product, which also gives a size of 1.
        assertTrue(App.waitFor(() -> list.products.size() == 1 && "1025".equals(list.products.get(0).t("entity_id")), 10000));
        // The search filters collectionAdapter, not products: "special" matches no collection even
        // though a subcategory carries that word, while "campionato" matches exactly one.
        list.onToolbarSearch("special", null);
        assertEquals(0, list.collectionAdapter.getCount());
        list.onToolbarSearch("campionato", null);
        assertEquals(1, list.collectionAdapter.getCount());
    }

    @Test
    public void productPageShowsTheProductAndItsPurchaseButtonOpensTheStickerPicker() {
        MSProductActivity page = Shop.open(MSProductActivity.class, new Intent().putExtra("product_id", "1025"));
        assertTrue(Shop.shows(page, "Stelle del Campionato 2025 - missing stickers"));
        assertTrue(Shop.shows(page, "Order the stickers missing from your album"));
        assertTrue(Shop.shows(page, "Prezzo: 0.25"));
        assertTrue(Shop.shows(page, "Massimo per ordine: 5"));
        // The year block after the note "N/D" is read too.
        assertEquals("Year: 2025", page.views.year.getText().toString());
        // The backend's product reply sends "N/D" as the pnn_note value, yet the note view is
        // expected empty, so the page shows nothing for that value.
        assertEquals("", page.views.note.getText().toString());
        page.findViewById(R.id.purchaseStickerButton).performClick();
        // Shop.next yields the activity the click started, and its intent must carry the same
        // product_id as the page.
        Activity next = Shop.next(page);
        assertTrue(next instanceof MSAddStickerActivity);
        assertEquals("1025", next.getIntent().getStringExtra("product_id"));
    }

    /** From the product page: the checks refuse wrong input; submit adds the line and opens the cart. */
    @Test
    public void pickStickersChecksAndSubmitOpensTheCart() {
        MSAddStickerActivity add = pickerFor("1025");
        // The grid stops at the product's limit of 5.
        for (String code : new String[]{"1", "2", "3", "4", "5", "6"}) addCode(add, code);
        // Six codes are entered but five remain, so the sixth is refused without stopping the
        // loop.
        assertEquals(5, add.stickerView.getSelectedItems().size());

        add.purchaseButton.performClick();
        // Stickers are chosen but the album code is still blank, so purchase must stop at a
        // dialog, which the positive button then closes.
        assertNotNull("album code is required", Shop.dialog());
        Shop.press(DialogInterface.BUTTON_POSITIVE);

        add.albumCodeField.setText("AB12CD34");
        add.findViewById(R.id.button_birth_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so (2012, 4, 9) sets 9 May 2012 before the dialog is
        // confirmed.
        picker.updateDate(2012, 4, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        add.purchaseButton.performClick();
        // With the album code and birth date filled in, purchase still stops at a dialog because
        // no gender is chosen.
        assertNotNull("gender is required", Shop.dialog());
        Shop.press(DialogInterface.BUTTON_POSITIVE);

        add.maleRadio.performClick();
        add.purchaseButton.performClick();
        // A valid submission finishes the picker only once the cart call returns, hence the poll
        // on isFinishing before asking for the next activity.
        assertTrue(App.waitFor(add::isFinishing, 10000));
        Activity cart = Shop.next(add);
        assertTrue(cart instanceof CartActivity);
        assertTrue(Shop.shows(cart, "1 - 2 - 3 - 4 - 5"));
        // The backend's unitPrice multiplies the price of 0.25 by the number of chosen stickers:
        // 0.25 × 5 = 1.25, shown with the store's currency symbol.
        assertTrue(Shop.shows(cart, "€1.25"));
    }

    /**
     * From the cart, the line's edit button reopens the picker with its stickers, hiding the fields
     * the product does not ask for, as the first opening does; saving replaces the line.
     */
    @Test
    public void editCartLineFromTheCart() {
        MSAddStickerActivity add = pickerFor("2025");
        assertEquals(View.GONE, add.findViewById(R.id.ll_birth_day).getVisibility());
        addCode(add, "7");
        addCode(add, "8");
        add.purchaseButton.performClick();
        assertTrue(App.waitFor(add::isFinishing, 10000));
        CartActivity cart = (CartActivity) Shop.next(add);
        assertTrue(Shop.shows(cart, "7 - 8"));

        cart.findViewById(R.id.cart_item_btn_edit).performClick();
        MSAddStickerActivity edit = (MSAddStickerActivity) Shop.next(cart);
        // The edit picker refills its grid asynchronously from the cart line, so the test waits
        // until the view exists and holds both earlier stickers.
        assertTrue(App.waitFor(() -> edit.stickerView != null && edit.stickerView.getSelectedItems().size() == 2, 10000));
        assertEquals(View.GONE, edit.findViewById(R.id.ll_birth_day).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.ll_gender).getVisibility());
        addCode(edit, "9");
        edit.purchaseButton.performClick();
        assertTrue(App.waitFor(edit::isFinishing, 10000));
        CartActivity again = (CartActivity) Shop.next(edit);
        assertTrue(Shop.shows(again, "7 - 8 - 9"));
        // The backend's cartAdd merges only lines whose options are equal, and {7, 8, 9} differs
        // from {7, 8}, so a count of 1 means the old line was removed, not kept beside the new
        // one.
        assertEquals(1, again.adapter.getCount());
    }

    /** Leaving the product page while it loads and coming back reloads it instead of crashing. */
    @Test
    public void productPagePausedBeforeItLoadedLoadsOnResume() throws Exception {
        // A fresh process: no product loaded yet, and the network slower than the user.
        Field loaded = Product.class.getDeclaredField("instance");
        // Product.instance is static and outlives a single test, so it is cleared by reflection to
        // start with nothing loaded.
        loaded.setAccessible(true);
        loaded.set(null, null);
        CountDownLatch network = Shop.holdNetwork();
        ActivityController<MSProductActivity> page;
        try {
            page = Robolectric.buildActivity(MSProductActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), MSProductActivity.class).putExtra("product_id", "1025")).setup();
            // setup runs the activity through create, start and resume; pausing and resuming at
            // once means leaving and returning while the load is still held.
            page.pause().resume();
        } finally {
            // Opening the latch in finally releases the held network even when setup or the
            // lifecycle calls throw.
            network.countDown();
        }
        assertTrue(Shop.shows(page.get(), "Massimo per ordine: 5"));
    }

    private static MSAddStickerActivity pickerFor(String productId) {
        MSProductActivity page = Shop.open(MSProductActivity.class, new Intent().putExtra("product_id", productId));
        assertTrue(App.waitFor(() -> page.findViewById(R.id.purchaseStickerButton).getVisibility() == android.view.View.VISIBLE, 10000));
        // The condition never holds, so this call runs to its 300 ms limit as a fixed pause after
        // the button shows; its result is ignored.
        App.waitFor(() -> false, 300);
        page.findViewById(R.id.purchaseStickerButton).performClick();
        MSAddStickerActivity add = (MSAddStickerActivity) Shop.next(page);
        assertTrue(App.waitFor(() -> add.stickerView != null, 10000));
        return add;
    }

    private static void addCode(MSAddStickerActivity add, String code) {
        ((EditText) add.findViewById(R.id.add_sticker_grid_value)).setText(code);
        add.findViewById(R.id.add_sticker_grid_add_button).performClick();
        // If the entry raised a dialog, its positive button closes it, so a refused code leaves no
        // dialog over the next step.
        if (Shop.dialog() != null) Shop.press(DialogInterface.BUTTON_POSITIVE);
    }
}
