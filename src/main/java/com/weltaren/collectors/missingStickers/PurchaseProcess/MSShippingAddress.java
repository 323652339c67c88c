/*
 * Shows a checkout address form and turns what the user enters into a one-line address on the
 * Order from Order.get(). onCreate wires the saved-address and continue buttons, shows the loader,
 * then posts a request for the checkout newShippingAddressForm action with a
 * ShippingAddressCallback. buildForm turns the entries in formFields into text, select and
 * checkbox rows inside formContainer. Each entry's amount holds the row's current value, and text
 * watchers, fillForm and onSaveInstanceState read or write it. rebuildForm redraws every row from
 * those amounts, while filterAvailableCountries and loadRegions narrow the country and region
 * lists and selectCountry and selectRegion map display names to ids. saveAddress writes the
 * formatted line to the billing or shipping slot and can also store the address in shared
 * preferences under "saved_address".
 */
package com.weltaren.collectors.missingStickers.PurchaseProcess;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.weltaren.collectors.BaseFragmentActivity;
import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;
import com.weltaren.common.FloatingButtons;

import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;
import app.checkout.ui.CheckboxStateListener;
import app.checkout.ui.PurchaseItem;
import app.checkout.ui.ShippingAddressCallback;
import app.checkout.ui.ShippingDismissListener;
import app.checkout.ui.ShippingFinishRunnable;
import app.checkout.ui.ShippingFinishTask;
import app.checkout.ui.ShippingFormSubmitListener;
import app.checkout.ui.ShippingJsonClickListener;
import app.checkout.ui.ShippingOptionDialogListener;
import app.checkout.ui.ShippingPostListener;
import app.checkout.ui.ShippingRegionDialogListener;
import app.country.Countries;
import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;
import app.network.ApiClient;
import app.stores.StoreAvailabilityCache;

import m.a.a;
import m.a.c_2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;

/**
 * State lives in public fields so that the listener classes and static helpers, which receive this
 * activity, can read and change it. saveAddress formats whatever these fields hold, and
 * String.format prints a null field as the text "null".
 */
public class MSShippingAddress extends BaseFragmentActivity {
    /**
     * Holds one entry per form row, in display order. Text watchers, click listeners and fillForm
     * address a row by its index in this list, so reordering the list after buildForm would point
     * the listeners at the wrong entries.
     */
    public ArrayList<PurchaseItem> formFields = new ArrayList();
    /**
     * buildForm sets this at its end and rebuildForm clears it. While it is true, buildForm
     * returns at once, so rows are never added twice.
     */
    public boolean formBuilt;
    /**
     * filterAvailableCountries reads each entry's first key as a country code. selectCountry
     * matches each entry's first name against a display name.
     */
    public List<c_2> countryOptions = new ArrayList<>();
    /**
     * loadRegions reads each entry's first key as a country id and looks up the region array
     * stored under countryCode.
     */
    public List<c_2> countryEntries = new ArrayList<>();
    /**
     * Only filterAvailableCountries adds to this list, and nothing in this class clears it.
     */
    public ArrayList<String> validCountryCodes = new ArrayList<>();
    public List<String> validValues;
    /**
     * When this is null or empty, buildForm draws the region row as a free-text field; otherwise
     * it draws a select row. loadRegions replaces this list or sets it to null.
     */
    public ArrayList<String> regionNames = new ArrayList<>();
    /**
     * Holds the region entries for the current country, in the same order as regionNames.
     * selectRegion matches against them.
     */
    public List<c_2> regionOptions = new ArrayList();
    /**
     * Used for the region lookup and for the country in the order line. fillForm sets it from a
     * saved address.
     */
    public String countryCode = null;
    /**
     * When this is null, saveAddress puts regionText in the order line instead.
     */
    public String regionCode = null;
    /**
     * When this is set, onResume hides the loader.
     */
    public boolean reloadOnResume = false;
    public Button retrieveAddressButton;
    /**
     * Holds the raw text of the saved_address preference. onCreate loads it only when that key
     * exists.
     */
    public String savedAddressJson;
    /**
     * Points at the most recently built text row, because every text row in buildForm overwrites
     * it.
     */
    public EditText currentEditText;
    public LinearLayout formContainer;
    public ScrollView scrollView;
    public String selectedCountry = null;
    public String selectedRegion = null;
    public String firstName = null;
    public String lastName = null;
    public String street = null;
    public String city = null;
    public String postcode = null;
    public String countryId = null;
    public String regionId = null;
    public String regionText = null;
    public String email = null;
    public String telephone = null;
    /**
     * saveAddress writes the formatted billing or shipping line to this order.
     */
    public Order order = Order.get();
    public int selectedIndex = 999;
    public int pendingIndex = 999;
    public c_2 pendingAddress;
    /**
     * Refers to this activity itself. It serves as the Context for dialogs and is the way the
     * static helpers reach the activity's state.
     */
    public MSShippingAddress activity = this;

    /**
     * Offers the saved address names from jsonObj.names() as single-choice items and passes
     * jsonObj to ShippingPostListener when the user presses OK. A JSONException is logged and no
     * dialog is shown.
     */
    public static void showOptionDialog(MSShippingAddress activity, c_2 jsonObj) {
        try {
            List addressList = new ArrayList();
            for (int i = 0; i < jsonObj.names().length(); i++)
                addressList.add(jsonObj.names().g(i));

            CharSequence[] charOptions = (CharSequence[]) addressList.toArray(new CharSequence[addressList.size()]);
            // When there are no names the method returns here, so an empty dialog is never opened.
            if (charOptions.length == 0)
                return;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity.activity);

            // Item 0 starts checked and the list has no click listener, so the choice takes effect
            // only through the buttons.
            builder.setSingleChoiceItems(charOptions, 0, null);

            builder.setNegativeButton(activity.getString(android.R.string.cancel),
                    new ShippingDismissListener(activity));
            builder.setPositiveButton(activity.getString(android.R.string.ok),
                    new ShippingPostListener(activity, jsonObj));

            AlertDialog dialog = builder.create();
            Window window = dialog.getWindow();
            // -2 is WRAP_CONTENT for both width and height, and gravity 17 centers the window.
            // Both are set before show.
            window.setLayout(-2, -2);
            window.setGravity(17);
            dialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies one saved address into the form. It shows a summary on the retrieve button, blanks
     * every field's amount, sets the amount of each field whose id matches a known key, and then
     * rebuilds the rows so the views show the new values. A JSONException thrown after the
     * blanking step leaves the amounts blank and skips the rebuild.
     */
    public static void fillForm(MSShippingAddress activity, c_2 jsonObject) {

        try {
            // Builds the button summary. For example, firstname Ann, lastname Lee, city Paris,
            // country_id FR, region_id 75 and postcode 75001 give "Ann Lee, Paris, FR, 75, 75001".
            String displayPayment = String.format("%s %s, %s, %s, %s, %s", new Object[]{
                    jsonObject.a("firstname").toString(),
                    jsonObject.a("lastname").toString(),
                    jsonObject.a("city").toString(),
                    jsonObject.a("country_id").toString(),
                    jsonObject.optString("region_id"),
                    jsonObject.a("postcode").toString()});

            activity.retrieveAddressButton.setText(displayPayment);

            // Blanking every field first means a field missing from the saved address does not
            // keep a value typed earlier.
            for (int i = 0; i < activity.formFields.size(); i++) {
                activity.formFields.get(i).amount = "";
            }
            for (int i = 0; i < activity.formFields.size(); i++) {
                String keyId = activity.formFields.get(i).id;
                // Ids are compared ignoring case. The billing_dob field reads the saved "dob" key.
                if (keyId.equalsIgnoreCase("firstname"))
                    activity.formFields.get(i).amount = jsonObject.a("firstname").toString();
                else if (keyId.equalsIgnoreCase("lastname"))
                    activity.formFields.get(i).amount = jsonObject.a("lastname").toString();
                else if (keyId.equalsIgnoreCase("billing_dob"))
                    activity.formFields.get(i).amount = jsonObject.optString("dob");
                else if (keyId.equalsIgnoreCase("email"))
                    activity.formFields.get(i).amount = jsonObject.optString("email");
                else if (keyId.equalsIgnoreCase("street"))
                    activity.formFields.get(i).amount = jsonObject.a("street").toString();
                else if (keyId.equalsIgnoreCase("city"))
                    activity.formFields.get(i).amount = jsonObject.a("city").toString();
                else if (keyId.equalsIgnoreCase("country_id")) {
                    // The country id also becomes countryCode. loadRegions in the region_id branch
                    // sees this new code only if the country_id field comes before the region_id
                    // field in formFields.
                    activity.formFields.get(i).amount = jsonObject.a("country_id").toString();
                    activity.countryCode = jsonObject.a("country_id").toString();
                    // The store filter runs only while validCountryCodes is empty, because that
                    // list is appended to and never reset.
                    if ((activity.validCountryCodes == null) || (activity.validCountryCodes.size() == 0))
                        activity.filterAvailableCountries();
                } else if (keyId.equalsIgnoreCase("region_id")) {
                    if (jsonObject.optString("region_id") == null)
                        activity.formFields.get(i).amount = jsonObject.optString("region");
                    else {
                        activity.formFields.get(i).amount = jsonObject.optString("region_id");
                    }
                    // Reloads regionNames for countryCode, so that rebuildForm chooses between a
                    // text row and a select row for the region.
                    activity.loadRegions();
                } else if (keyId.equalsIgnoreCase("postcode"))
                    activity.formFields.get(i).amount = jsonObject.a("postcode").toString();
                else if (keyId.equalsIgnoreCase("telephone"))
                    activity.formFields.get(i).amount = jsonObject.a("telephone").toString();
                else if (keyId.equalsIgnoreCase("save_in_address_book")) {
                    // The address-book flag is reset to "false" rather than copied from the saved
                    // address.
                    activity.formFields.get(i).amount = "false";
                }
            }
            // rebuildForm recreates every row from the amounts, and this is how the new values
            // reach the screen.
            activity.rebuildForm();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the loader, then passes the title and message to AlertDialogHelper along with an OK
     * label, an empty second label, and a ShippingFinishRunnable and a ShippingFinishTask.
     */
    public static void showError(MSShippingAddress shippingAddress, String title, String msg) {
        shippingAddress.hideCollectionLoader();
        AlertDialogHelper.showDialog(shippingAddress.activity, title, msg, shippingAddress.getString(android.R.string.ok), "", new ShippingFinishRunnable(shippingAddress), new ShippingFinishTask(shippingAddress));
    }

    // True when every character is a printable Latin-1 character below 0xFF.
    public static boolean isPrintableLatin1(String value) {
        // A null value counts as not printable.
        if (value == null) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // The test is 0x20 <= c < 0xFF. 'A' (0x41) and 'é' (0xE9) pass, while a tab (0x09),
            // 'ÿ' (0xFF) and any higher character fail. An empty string has no characters to
            // check, so it returns true.
            boolean isPrintable = (c >= ' ') && (c < 'ÿ');
            if (!isPrintable) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void showCollectionLoader() {
        // 0 is View.VISIBLE. The null check covers a layout that has no loader view.
        View v = findViewById(R.id.collection_spinning_loader);
        if (v != null)
            v.setVisibility(0);
    }

    /**
     * Turns formFields into rows. "text" entries become edit fields, "select" entries become the
     * country picker or the region row, and "checkbox" entries become check boxes. formContainer
     * must already be set, which onCreate does. The loader is hidden and formBuilt is set at the
     * end, even when formFields is empty.
     */
    public final void buildForm() {
        if (this.formBuilt)
            return;
        if ((this.formFields != null) && (this.formFields.size() != 0)) {
            for (int i = 0; i < this.formFields.size(); i++) {
                if (this.formFields.get(i).size.equalsIgnoreCase("text")) {
                    PurchaseItem f = this.formFields.get(i);
                    View fieldVW = LayoutInflater.from(
                            getBaseContext()).inflate(R.layout.panini_form_cell_edit, null);

                    // A price of "true" (in any case) adds a star to the hint. For example, a date
                    // of "City" becomes the hint "City*".
                    String placeHolder = f.price;
                    if ((placeHolder != null) && (placeHolder.equalsIgnoreCase("true")))
                        placeHolder = String.format("%s*", f.date);
                    else {
                        placeHolder = f.date;
                    }
                    this.currentEditText = ((EditText) fieldVW.findViewById(R.id.form_item_placeholder));
                    this.currentEditText.setHint(placeHolder);

                    // The watcher is attached and set to watching before setText puts the stored
                    // amount back. That setText therefore writes the same amount into the entry
                    // again. When the amount is null, setText is skipped.
                    FieldTextWatcher textWatcher = new FieldTextWatcher();
                    this.currentEditText.addTextChangedListener(textWatcher);

                    textWatcher.watching = false;
                    textWatcher.fieldIndex = i;
                    textWatcher.watching = true;

                    if (f.amount != null) {
                        this.currentEditText.setText(f.amount);
                    }
                    if (f.id.equalsIgnoreCase("telephone")) {
                        // Input type 3 is TYPE_CLASS_PHONE, so the telephone row gets a phone
                        // keypad.
                        this.currentEditText.setInputType(3);
                    } else {
                        this.currentEditText.setInputType(524385);
                    }
                    this.formContainer.addView(fieldVW);
                } else if (this.formFields.get(i).size.equalsIgnoreCase("select")) {
                    PurchaseItem f = this.formFields.get(i);
                    View fieldVW = null;
                    // The country row is a tap target that has no text watcher.
                    // ShippingRegionDialogListener receives this activity, the field index and the
                    // row's text view.
                    if (f.id.equalsIgnoreCase("country_id")) {
                        fieldVW = LayoutInflater.from(
                                getBaseContext()).inflate(R.layout.panini_form_cell_select, null);

                        String placeHolder = f.price;
                        if ((placeHolder != null) && (placeHolder.equalsIgnoreCase("true")))
                            placeHolder = String.format("%s*", f.date);
                        else {
                            placeHolder = f.date;
                        }
                        TextView fieldTextVW = (TextView) fieldVW.findViewById(R.id.form_item_placeholder_select);
                        fieldTextVW.setHint(placeHolder);
                        if (f.amount != null) {
                            fieldTextVW.setText(f.amount);
                        }
                        fieldTextVW.setOnClickListener(new ShippingRegionDialogListener(this, i, fieldTextVW));
                    } else if (f.id.equalsIgnoreCase("region_id")) {
                        // This loop only confirms that some entry has the id region_id, which
                        // holds here because f is one. It then loads the regions once before the
                        // row type is chosen.
                        for (int j = 0; j < this.formFields.size(); j++) {
                            if (this.formFields.get(j).id.equalsIgnoreCase("region_id")) {
                                loadRegions();
                                break;
                            }
                        }
                        // Without known regions the region is typed in; otherwise it is picked from a list.
                        if ((this.regionNames == null) || (this.regionNames.size() == 0)) {
                            fieldVW = LayoutInflater.from(
                                    getBaseContext()).inflate(R.layout.panini_form_cell_edit, null);

                            String placeHolder = f.price;
                            if ((placeHolder != null) && (placeHolder.equalsIgnoreCase("true")))
                                placeHolder = String.format("%s*", f.date);
                            else {
                                placeHolder = f.date;
                            }
                            EditText fieldTextVW = (EditText) fieldVW.findViewById(R.id.form_item_placeholder);
                            fieldTextVW.setHint(placeHolder);
                            if (f.amount != null) {
                                fieldTextVW.setText(f.amount);
                            }
                            FieldTextWatcher textWatcher = new FieldTextWatcher();
                            fieldTextVW.addTextChangedListener(textWatcher);

                            // watching is off during this setText, so the initial text is not
                            // written back into the entry.
                            textWatcher.watching = false;
                            fieldTextVW.setText(this.formFields.get(i).amount);
                            textWatcher.fieldIndex = i;
                            textWatcher.watching = true;
                        } else {
                            // With region names loaded, the label shows the field name and the
                            // value text opens ShippingOptionDialogListener on tap. No text
                            // watcher is attached to this row.
                            fieldVW = LayoutInflater.from(
                                    getBaseContext()).inflate(R.layout.panini_form_cell_select, null);

                            TextView fieldLabelVW = (TextView) fieldVW.findViewById(R.id.form_item_label);
                            String placeHolder = f.price;
                            if ((placeHolder != null) && (placeHolder.equalsIgnoreCase("true"))) {
                                placeHolder = String.format("%s*", f.date);
                                fieldLabelVW.setText(placeHolder);
                            } else {
                                fieldLabelVW.setText(f.date);
                            }
                            TextView fieldTextVW = (TextView) fieldVW.findViewById(R.id.form_item_placeholder_select);
                            if (f.amount != null) {
                                fieldTextVW.setText(f.amount);
                            }
                            fieldTextVW.setOnClickListener(new ShippingOptionDialogListener(this, i, fieldTextVW));
                        }
                    }
                    this.formContainer.addView(fieldVW);
                } else if (this.formFields.get(i).size.equalsIgnoreCase("checkbox")) {
                    PurchaseItem f = this.formFields.get(i);
                    View fieldVW = LayoutInflater.from(
                            getBaseContext()).inflate(R.layout.panini_form_cell_check, null);

                    TextView fieldLabelVW = (TextView) fieldVW.findViewById(R.id.form_item_label);
                    String placeHolder = f.price;
                    if ((placeHolder != null) && (placeHolder.equalsIgnoreCase("true"))) {
                        placeHolder = String.format("%s*", f.date);
                        fieldLabelVW.setText(placeHolder);
                    } else {
                        fieldLabelVW.setText(f.date);
                    }
                    CheckBox checkboxVW = (CheckBox) fieldVW.findViewById(R.id.form_item_placeholder_check);
                    // Every build resets the stored value to "false", and nothing here ticks the
                    // box. CheckboxStateListener receives the box and the field index.
                    f.amount = "false";
                    checkboxVW.setOnClickListener(new CheckboxStateListener(this, checkboxVW, i));

                    this.formContainer.addView(fieldVW);
                }
            }
        }
        // This runs even when there are no fields, so a build with nothing to draw still hides the
        // loader.
        hideCollectionLoader();

        this.formBuilt = true;
    }

    // Keeps the country codes whose names the store lists; keeps all of them when the store gives no list.
    public final void filterAvailableCountries() {
        try {
            // The store list is looked up by the current language and the country selected in
            // Countries, not by this activity's countryCode.
            String languageCode = LanguageManager.getInstance().currentLanguage;
            String countryCode = Countries.getInstance().selectedCountry;
            StoreAvailabilityCache cache = StoreAvailabilityCache.getInstance();
            a jsonArray = cache.getCountries(countryCode, languageCode);

            // Example: with the store list ["France"], an option whose first key is "FR" and whose
            // value from h is "france" keeps FR, because the names are compared ignoring case. An
            // option whose value appears nowhere in the store list is dropped.
            if ((jsonArray != null) && (jsonArray.length() > 0)) {
                // validValues is replaced on each run, but codes are appended to
                // validCountryCodes.
                this.validValues = new ArrayList();

                for (int i = 0; i < jsonArray.length(); i++) {
                    this.validValues.add(jsonArray.g(i));
                }
                for (int i = 0; i < this.countryOptions.size(); i++) {
                    c_2 item = this.countryOptions.get(i);
                    String key = item.keys().next();
                    String value = item.h(key);

                    for (int j = 0; j < this.validValues.size(); j++)
                        if (value.equalsIgnoreCase(this.validValues.get(j))) {
                            this.validCountryCodes.add(key);
                            break;
                        }
                }
            } else {
                // With no store list there is no filtering, and every option's first key is kept.
                for (int i = 0; i < this.countryOptions.size(); i++) {
                    c_2 item = this.countryOptions.get(i);
                    this.validCountryCodes.add(item.keys().next());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Fills the region lists for the current country, or clears the names when the country has none.
    public final void loadRegions() {
        ArrayList<String> countryIds = new ArrayList();
        Boolean regionFound = Boolean.valueOf(false);
        // With no countryCode, regionNames becomes null, which makes buildForm show a typed region
        // field.
        if (this.countryCode != null) {
            // countryIds takes the first key of each countryEntries entry, so index i in both
            // lists refers to the same entry.
            for (int i = 0; i < this.countryEntries.size(); i++) {
                c_2 item = this.countryEntries.get(i);
                countryIds.add(item.keys().next());
            }

            if (countryIds.size() != 0) {
                for (int i = 0; i < this.countryEntries.size(); i++) {
                    // Looks for the id equal to countryCode ignoring case; for example, "fr"
                    // matches "FR".
                    if (!countryIds.get(i).equalsIgnoreCase(this.countryCode))
                        continue;
                    regionFound = Boolean.valueOf(true);
                    // After a match, the region array comes from the first entry whose
                    // optString(countryCode) is not null, and that entry need not be the matched
                    // one.
                    for (int j = 0; j < this.countryEntries.size(); j++) {
                        c_2 item = this.countryEntries.get(j);
                        if (item.optString(this.countryCode) == null)
                            continue;
                        try {
                            a jsonArray = item.getJsonArray(this.countryCode);
                            List entries = new ArrayList();
                            try {
                                // If a JSONException interrupts this loop, the entries read so far
                                // are kept.
                                for (int k = 0; k < jsonArray.length(); k++) {
                                    entries.add(jsonArray.getJsonObject(k));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // regionOptions receives the entries and regionNames receives their
                            // first keys in the same order, so regionNames at index k names
                            // regionOptions at index k.
                            this.regionOptions = entries;
                            this.regionNames = new ArrayList<>();
                            for (int k = 0; k < this.regionOptions.size(); k++) {
                                c_2 entry = this.regionOptions.get(k);
                                this.regionNames.add(entry.keys().next());
                            }
                            break;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The scan stops after the first matching id.
                    break;
                }
                // When no id matches, regionNames becomes null. An empty countryEntries list skips
                // this block and leaves regionNames as it was.
                if (!regionFound.booleanValue()) {
                    this.regionNames = null;
                }
            }
        } else
            this.regionNames = null;
    }

    /**
     * Removes every row and clears formBuilt so that buildForm draws all rows again from
     * formFields. scrollView is looked up again from the layout first.
     */
    public final void rebuildForm() {
        this.formContainer.removeAllViews();
        this.formBuilt = false;
        this.scrollView = ((ScrollView) findViewById(R.id.scroll_view));
        buildForm();
    }

    /**
     * Options are scanned in order, so when two options share a name the first one wins. A
     * JSONException is logged and ends the scan.
     */
    public final void selectCountry(String name) {
        try {
            for (int i = 0; i < this.countryOptions.size(); i++) {
                c_2 countryOption = this.countryOptions.get(i);
                // This matches on the option's first key and stores its value. With no match,
                // countryId keeps its earlier value.
                if (!countryOption.names().g(0).equalsIgnoreCase(name))
                    continue;
                this.countryId = countryOption.a(name).toString();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void selectRegion(String name) {
        // A null name leaves regionId unchanged. It is cleared only when there are no region
        // options and no region names.
        if (name != null) {
            // When regionOptions is not null, the first option whose first name matches ignoring
            // case sets regionId. With no match, regionId keeps its old value. An error on one
            // option is logged and the scan moves on to the next option.
            if (this.regionOptions != null) {
                for (int i = 0; i < this.regionOptions.size(); i++) {
                    c_2 regionOption = this.regionOptions.get(i);
                    try {
                        if (!regionOption.names().g(0).equalsIgnoreCase(name))
                            continue;
                        this.regionId = regionOption.a(name).toString();
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if ((this.regionNames == null) || (this.regionNames.size() == 0))
                this.regionId = null;
        }
    }

    /**
     * Shows a title and message with an OK button. OK cancels the dialog and hides the loader, so
     * the loader stays visible until the user presses OK.
     */
    public final void showMessage(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(title);
        builder.setMessage(msg).setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                MSShippingAddress.this.hideCollectionLoader();
            }
        });
        builder.show();
    }

    /**
     * Builds the order's address line from this activity's fields. When storeInAddressBook is set,
     * it first stores those fields in default shared preferences under "saved_address". A scope of
     * "billing" or "shipping" (in any case) picks the order slot; any other scope builds the line
     * but leaves the order unchanged.
     */
    public final void saveAddress(String scope, boolean storeInAddressBook) {
        try {
            String message;
            if (storeInAddressBook) {
                c_2 addressBook = new c_2();

                // This summary is the key the entry is saved under, for example "Ann Lee, 1 Main
                // St, Paris, 75 75001, FR". Saving an address with the same summary replaces the
                // earlier entry instead of adding a new one.
                message = String.format("%s %s, %s, %s, %s %s, %s", new Object[]{this.firstName, this.lastName,
                        this.street, this.city, this.regionId, this.postcode, this.countryId});

                addressBook.put("firstname", this.firstName);
                addressBook.put("lastname", this.lastName);
                addressBook.put("email", this.email);
                addressBook.put("street", this.street);
                addressBook.put("city", this.city);

                addressBook.put("country_id", this.countryId);
                addressBook.put("region_id", this.regionId);
                addressBook.put("region", this.regionText);

                addressBook.put("postcode", this.postcode);
                addressBook.put("telephone", this.telephone);

                // Saved addresses are kept in one JSON object, keyed by their one-line summary.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppHelper.appContext);
                SharedPreferences.Editor editor = prefs.edit();
                // Existing entries are parsed and the new entry is added to them, so earlier
                // addresses are kept. If the stored text cannot be parsed, nothing is written for
                // this address.
                if (prefs.contains("saved_address")) {
                    String savedData = prefs.getString("saved_address", "");
                    try {
                        c_2 savedAddress = new c_2(savedData);

                        savedAddress.put(message, addressBook);
                        editor.putString("saved_address", savedAddress.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    c_2 savedAddress = new c_2();

                    savedAddress.put(message, addressBook);
                    editor.putString("saved_address", savedAddress.toString());
                }
                // apply writes the change in the background. onCreate reads the same key to decide
                // whether to show the retrieve button.
                editor.apply();

                message = "saved address successfully! " + addressBook;
            }

            // regionCode is used when it is set, and regionText is the fallback.
            String region;
            if (this.regionCode == null) {
                region = this.regionText;
            } else {
                region = this.regionCode;
            }

            // Example: Ann Lee, 1 Main St, Paris, region 75, postcode 75001, FR and phone 123 give
            // "Ann Lee,1 Main St,Paris 75 75001,FR,T: 123". This line uses countryCode, while the
            // saved entry above uses countryId.
            message = String.format("%s %s,%s,%s %s %s,%s,T: %s", new Object[]{this.firstName, this.lastName,
                    this.street, this.city, region, this.postcode, this.countryCode, this.telephone});

            // A non-null email is added to the end of the line after a comma.
            if (this.email != null) {
                String em = String.format(",%s", new Object[]{this.email});
                message = message + em;
            }
            if (scope.equalsIgnoreCase("billing"))
                this.order.setBillingAddress(message);
            else if (scope.equalsIgnoreCase("shipping"))
                this.order.setShippingAddress(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_shipping_billing);
        active = false;

        hideSoftKeyboard();

        showCollectionLoader();
        // A new instance starts with scrollView null, so this branch runs. Otherwise the existing
        // scrollView is detached from its parent.
        if (this.scrollView == null) {
            this.scrollView = ((ScrollView) findViewById(R.id.scroll_view));

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppHelper.appContext);
            Boolean hasSavedAddress = Boolean.valueOf(false);
            // The retrieve button is shown only when a saved_address entry exists. Its label is
            // translated, and clicks go to ShippingJsonClickListener.
            if (prefs.contains("saved_address")) {
                this.savedAddressJson = prefs.getString("saved_address", "");
                hasSavedAddress = Boolean.valueOf(true);
            }
            if (hasSavedAddress.booleanValue()) {
                this.retrieveAddressButton = ((Button) this.scrollView.findViewById(R.id.btn_retrive_address));
                this.retrieveAddressButton.setVisibility(0);
                LanguageManager languageManager = LanguageManager.getInstance();
                String value = languageManager.translate("label.addressbook.select_an_address");
                this.retrieveAddressButton.setText(value);
                this.retrieveAddressButton.setOnClickListener(new ShippingJsonClickListener(this));
            }
            // formContainer must be set here, because buildForm adds its rows to it.
            this.formContainer = ((LinearLayout) this.scrollView.findViewById(R.id.form));

            Button continueButton = (Button) this.scrollView.findViewById(R.id.btn_continue);
            LanguageManager languageManager = LanguageManager.getInstance();
            String value = languageManager.translate("button.generic.continue");
            continueButton.setText(value);
            // The continue button hands form submission to ShippingFormSubmitListener.
            continueButton.setOnClickListener(new ShippingFormSubmitListener(this));
        } else {
            ((ViewGroup) this.scrollView.getParent()).removeView(this.scrollView);
        }
        ApiClient apiClient = ApiClient.getInstance();
        ShippingAddressCallback responseCallback = new ShippingAddressCallback(this, savedInstanceState);
        // The url is the client's base url followed by the checkout query. For example, a base of
        // "B" gives "B?control=checkout&action=newShippingAddressForm".
        String url = String.format("%s?control=checkout&action=newShippingAddressForm", new Object[]{apiClient.getBaseUrl()});
        HttpPost httpPost = new HttpPost(url);

        apiClient.executeAsync(httpPost, null, responseCallback, 1);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // Writes edits back into the form field at fieldIndex while watching is set.
    public class FieldTextWatcher implements TextWatcher {
        /**
         * The position in formFields that this watcher writes to.
         */
        public int fieldIndex;
        /**
         * buildForm clears this while it sets a region row's initial text, so that text is not
         * recorded.
         */
        public boolean watching;

        public FieldTextWatcher() {
        }

        /**
         * After each change, copies the whole edited text into the entry's amount while watching
         * is set. The other two callbacks do nothing.
         */
        public void afterTextChanged(Editable value) {
            if (this.watching) {
                MSShippingAddress.this.formFields.get(this.fieldIndex).amount = value.toString();
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // reloadOnResume only controls hiding the loader. Every resume reports the screen name
        // "MSShippingAddressView" to analytics.
        if (this.reloadOnResume) {
            hideCollectionLoader();
        }
        AnalyticsTracker.trackScreen(this, "MSShippingAddressView");

        MyApplication.hideAds(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each field's amount is stored under the field's id, so when two fields share an id only
        // the later value is kept. onCreate passes this bundle to ShippingAddressCallback.
        for (int i = 0; i < this.formFields.size(); i++) {
            outState.putString(this.formFields.get(i).id, this.formFields.get(i).amount);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void hideCollectionLoader() {
        // 4 is View.INVISIBLE, so the loader keeps its space in the layout.
        View v = findViewById(R.id.collection_spinning_loader);
        if (v != null)
            v.setVisibility(4);
    }

    @Override
    public void hideSoftKeyboard() {
        // Nothing happens when no view has focus, because hiding the keyboard needs the focused
        // view's window token.
        if (this.activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) this.activity.getSystemService("input_method");

            inputMethodManager.hideSoftInputFromWindow(this.activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void updateToolbar() {
        // Without a toolbar nothing changes. Otherwise the toolbar gets the translated title,
        // shows the back button and hides the hamburger button.
        if (this.toolbar != null) {
            LanguageManager languageManager = LanguageManager.getInstance();
            String title = languageManager.translate("title.view.shipping_address");
            this.toolbar.setTitle(title);
            this.toolbar.setBackButtonVisible(true);
            this.toolbar.setHamburgerButtonVisible(false);
        }
    }

    @Override
    public boolean shouldReloadCollection() {
        return true;
    }

    /**
     * Returns an empty array, so this screen asks for no floating buttons.
     */
    @Override
    public FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[] getFloatingButtonTypes() {
        return new FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[0];
    }
}
