/*
 * Robolectric tests of the screens and web links that the collection host opens. The promo code
 * test empties two groups' codes and opens PromoCodeActivity. It then requests a code through a
 * row click, makes the backend fail for the second group, copies a code through a hand-made
 * context menu item, and follows the promo link. The other tests compare each link's intent with
 * the URL that the collection or StoreAvailabilityCache gives for the current country and
 * language. entryOf finds a row by group, and menuItem builds the MenuItem that
 * onContextItemSelected receives.
 */
package com.weltaren.collectors.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.country.Countries;
import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;
import app.stores.StoreAvailabilityCache;

import com.weltaren.collectors.R;
import com.weltaren.collectors.collection.promocode.PromoCodeActivity;
import com.weltaren.collectors.information.InformationActivity;
import com.weltaren.common.data.Collection;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.App;

@RunWith(RobolectricTestRunner.class)
public class CollectionLinksTest {

    @Before
    public void setUp() throws Exception {
        App.start();
    }

    /**
     * Promo codes: a group left without a code (a failed request) is listed as missing; tapping it
     * asks the admin server once, saves the code; a failing server leaves it missing; long press
     * copies; the promo link opens the browser.
     */
    @Test
    public void promoCodesRequestSaveCopyAndLink() {
        CollectionActivity a = Screens.open();
        Collection c = Screens.collection(a);
        // An empty code marks the group as one whose request failed, which the list shows with the
        // missing-code label.
        c.saveCode("", "it25t1");
        c.saveCode("", "it25t2");
        a.navigateTo("open.promocodes");
        PromoCodeActivity p = (PromoCodeActivity) App.started(a);
        ListView list = p.findViewById(R.id.promocodes_list_view);
        assertTrue(App.screenTexts(p).contains(LanguageManager.getInstance().translate("label.missingcode")));

        // The order of the two rows is not fixed, so the row of it25t1 is looked up before it is
        // clicked.
        int first = p.adapter.entries.get(0).group.equals("it25t1") ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
        // The request is asynchronous; the code is taken from the collection's map once it is no
        // longer empty.
        assertTrue(App.waitFor(() -> !c.codes.get("it25t1").code.isEmpty(), 5000));
        String code = c.codes.get("it25t1").code;
        assertTrue(App.screenTexts(p).contains(code));
        // The new code must also be written to the promo codes file, not only kept in memory.
        assertTrue(it.norrelin.common.utils.IO.readFromFile(c.getPromoCodesFile()).contains(code));

        // From here on the promo code request gets a 500 response until clearFailures.
        App.backend().failWith("/admin/it/promo_code", 500);
        int second = entryOf(p, "it25t2");
        list.performItemClick(list.getAdapter().getView(second, null, list), second, second);
        assertTrue(App.waitFor(() -> AlertDialogHelper.currentDialog != null, 5000));
        // After the error dialog the failed group must still have the empty code.
        assertEquals("", c.codes.get("it25t2").code);
        AlertDialogHelper.currentDialog.dismiss();
        // Failures are cleared so that later requests in the same test reach the normal backend.
        App.backend().clearFailures();

        int row = entryOf(p, "it25t1");
        // The context menu info carries the row's view, position and id, just as a long press
        // would.
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(list.getAdapter().getView(row, null, list), row, row);
        // Item id 0 is the copy action, which puts the row's code on the clipboard.
        p.onContextItemSelected(menuItem(0, info));
        ClipboardManager clipboard = (ClipboardManager) p.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        p.findViewById(R.id.promo_code_button_background).performClick();
        Intent browser = Screens.next(p);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Collection.getPromoUrl(c.collection), browser.getDataString());
    }

    /** Information: the text, and terms / privacy / contact open the store's URLs. */
    @Test
    public void informationShowsTextAndOpensLinks() {
        CollectionActivity a = Screens.open();
        a.navigateTo("open.information");
        InformationActivity info = (InformationActivity) App.started(a);
        assertTrue(App.screenTexts(info).contains(LanguageManager.getInstance().translate("complete.information.text")));
        // The start of the information text is matched with a prefix so that the rest of the text
        // can vary.
        assertTrue(App.screenTexts(info).stream().anyMatch(t -> t.startsWith("Collect your stickers and keep the checklist")));
        String country = Countries.getInstance().selectedCountry, lang = LanguageManager.getInstance().currentLanguage;
        // buttons and keys are parallel arrays: index i pairs each button with the URL key it must
        // open.
        int[] buttons = {R.id.btn_terms, R.id.btn_privacy, R.id.btn_contact};
        String[] keys = {"terms", "privacy", "contact"};
        for (int i = 0; i < 3; i++) {
            info.findViewById(buttons[i]).performClick();
            Intent browser = Screens.next(info);
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(StoreAvailabilityCache.getInstance().getUrl(keys[i], country, lang), browser.getDataString());
        }
    }

    /** Buy stickers and the store's web links open their URLs; albums closes the collection. */
    @Test
    public void storeLinksOpenAndAlbumsReturns() {
        CollectionActivity a = Screens.open();
        String country = Countries.getInstance().selectedCountry, lang = LanguageManager.getInstance().currentLanguage;
        StoreAvailabilityCache store = StoreAvailabilityCache.getInstance();

        // Navigating directly opens buy stickers even below the 20 owned stickers that the side
        // menu needs.
        a.navigateTo("open.buystickers");
        assertEquals(Screens.collection(a).collection.t("buy_stickers_url"), Screens.next(a).getDataString());
        a.navigateTo("open.missing.stickers");
        assertEquals(store.getMissingStickersUrl(country, lang), Screens.next(a).getDataString());
        a.navigateTo("open.alternative.store");
        assertEquals(store.getOnlineStoreUrl(country, lang), Screens.next(a).getDataString());

        // Checked first so that the finishing below is proven to come from the albums action.
        assertFalse(a.isFinishing());
        a.navigateTo("open.albums");
        assertTrue(a.isFinishing());
    }

    /**
     * Linear search by group name; a missing group fails the test with that name.
     */
    static int entryOf(PromoCodeActivity p, String group) {
        for (int i = 0; i < p.adapter.entries.size(); i++) if (p.adapter.entries.get(i).group.equals(group)) return i;
        throw new AssertionError(group);
    }

    /** The menu item the system hands to onContextItemSelected after a long press on a row. */
    static MenuItem menuItem(int id, ContextMenu.ContextMenuInfo info) {
        // The proxy answers only getItemId and getMenuInfo and returns null for every other
        // method, so a handler calling a method with a primitive return type would throw
        // NullPointerException.
        return (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class<?>[]{MenuItem.class}, (proxy, m, args) -> {
            if (m.getName().equals("getItemId")) return id;
            if (m.getName().equals("getMenuInfo")) return info;
            return null;
        });
    }
}
