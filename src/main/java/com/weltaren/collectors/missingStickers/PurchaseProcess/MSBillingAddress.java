/*
 * Builds and runs a checkout address form. onCreate wires the scroll view, the address-book button
 * and the continue button, then posts a form request whose callback receives this activity.
 * buildFormFields turns the PurchaseItem list in formFields into text, select and checkbox cells:
 * text cells write their value back into the item's amount through AddressTextWatcher, while
 * select and checkbox cells hand their item index to listener classes. collectPostParams reads
 * those amounts into postParams entries and into the activity's address strings, which saveAddress
 * then reuses to store an address-book entry in shared preferences and to set the order's billing
 * or shipping address. fillFormFromAddress goes the other way, copying a saved entry into
 * formFields and rebuilding the form, while the country, region and gender lookups share
 * countryCode, regionKeys and the id fields.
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
import app.i18n.LanguageManager;
import app.country.Countries;
import app.stores.StoreAvailabilityCache;
import app.checkout.ui.BillingAddressCallback2;
import app.checkout.ui.BillingChoiceClickListener;
import app.checkout.ui.BillingJsonClickListener;
import app.checkout.ui.BillingPostListener;
import app.checkout.ui.BillingSubmitListener;
import app.checkout.ui.BirthDatePickerClickListener;
import app.checkout.ui.ChoiceDialogClickListener;
import app.checkout.ui.DismissDialogListener;
import app.checkout.ui.OptionCheckListener;
import app.checkout.ui.PurchaseItem;
import app.checkout.ui.RegionChoiceClickListener;
import app.network.ApiClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;

public class MSBillingAddress extends BaseFragmentActivity {
    /**
     * Each item's id names the field and its size picks the cell kind ("text", "select" or
     * "checkbox"). Its date is the label or hint, a price equal to "true" adds an asterisk, and
     * amount holds the current value that this class reads and writes.
     */
    public ArrayList<PurchaseItem> formFields = new ArrayList<>();
    /**
     * Country entries: loadCountries takes each entry's first key from keys(), and findCountryId
     * compares names().g(0) and reads the id with a(code).
     */
    public List<m.a.c_2> countries = new ArrayList<>();
    /**
     * Region data for every country; loadRegions picks the entry whose first key equals
     * countryCode and reads its list under that code.
     */
    public List<m.a.c_2> allRegions = new ArrayList<>();
    public List<m.a.c_2> genders = new ArrayList<>();
    public ArrayList<String> countryKeys = new ArrayList<>();
    public ArrayList<String> regionKeys = new ArrayList<>();
    public ArrayList<String> genderKeys = new ArrayList<>();
    /**
     * Regions of the current country as installed by loadRegions; findRegionId searches them, and
     * regionKeys holds their first keys in the same order.
     */
    public List<m.a.c_2> regions = new ArrayList<>();
    /**
     * Country of the form. While it is null, loadRegions sets regionKeys to null;
     * fillFormFromAddress sets it from a saved address, and collectPostParams falls back to the
     * country field's amount when it is unset.
     */
    public String countryCode = null;
    /**
     * Region text preferred over regionText in the order address line; fillFormFromAddress sets it
     * from the saved region.
     */
    public String regionName = null;
    public String genderValue = null;
    /**
     * Ids resolved by findCountryId, findRegionId and findGenderId. A lookup that finds nothing
     * leaves the previous value in place, so an id survives until a later match overwrites it.
     */
    public String countryId = null;
    public String regionId = null;
    public String genderId = null;
    public EditText currentEditText;
    public boolean isSaving = false;
    public boolean reloadOnResume = false;
    public m.a.c_2 selectedAddress;
    public String savedAddressJson;
    /**
     * Marker for an unset birth-date part; onSaveInstanceState writes the date only when none of
     * the three parts is zero.
     */
    public static final int NO_VALUE = 0;
    /**
     * Set by collectPostParams: true when the ship_different_address field holds "true", which is
     * also when use_for_shipping is sent as 1.
     */
    public Boolean shipDifferentAddress = false;
    public int dobDay = NO_VALUE;
    public int dobMonth = NO_VALUE;
    public int dobYear = NO_VALUE;
    public ScrollView scrollView;
    public Button retrieveAddressButton;
    public LinearLayout formLayout;
    public String firstName = null;
    public String lastName = null;
    public String street = null;
    public String city = null;
    public String postCode = null;
    public String countryKey = null;
    public String regionKey = null;
    public String genderKey = null;
    public String regionText = null;
    public String email = null;
    public String dob = null;
    public String telephone = null;
    /**
     * Receives the formatted address line from saveAddress as billing or shipping address.
     */
    public Order order = Order.get();
    /**
     * Guards buildFormFields so cells are added only once; refreshForm clears it after removing
     * all views.
     */
    public boolean formBuilt;
    public int countryIndex = 999;
    public int regionIndex = 999;
    public int genderIndex = 999;
    public Calendar dobCalendar = null;
    /**
     * While true, onBackPressed ignores the back key entirely.
     */
    public boolean backBlocked = false;
    /**
     * Self reference used as the dialog context and for the focus lookups in hideSoftKeyboard.
     */
    public MSBillingAddress activity = this;
    /**
     * Country strings from StoreAvailabilityCache. It stays null when the cache gives nothing, and
     * then every country key is offered.
     */
    public List<String> allowedCountries;

    public MSBillingAddress() {
    }

    @Override
    public boolean shouldReloadCollection() {
        return true;
    }

    /**
     * No floating buttons on this screen: the type array is empty.
     */
    @Override
    public FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[] getFloatingButtonTypes() {
        return new FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[0];
    }

    /**
     * Does nothing before the toolbar exists. Otherwise it sets the translated title, shows the
     * back button and hides search.
     */
    @Override
    public void updateToolbar() {
        if (this.toolbar != null) {
            this.toolbar.setTitle(LanguageManager.getInstance().translate("title.view.billing_address"));
            this.toolbar.setBackButtonVisible(true);
            this.toolbar.setSearchButtonVisible(false);
        }

    }

    @Override
    public void showCollectionLoader() {
        View loader = this.findViewById(R.id.collection_spinning_loader);
        if (loader != null) {
            loader.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onBackPressed() {
        if (!this.backBlocked) {
            super.onBackPressed();
        }

    }

    /**
     * Walks formFields in order and appends one cell per item to formLayout, so the item order is
     * the screen order. Choice listeners receive the item index i and the cell's text view. A null
     * or empty list builds nothing, but the loader is still hidden and formBuilt set, so later
     * calls do nothing until refreshForm resets the flag.
     */
    public final void buildFormFields() {
        if (!this.formBuilt) {
            if (this.formFields != null && this.formFields.size() != 0) {
                int i;
                for(i = 0; i < this.formFields.size(); ++i) {
                    View newCell = null;
                    PurchaseItem item;
                    if (this.formFields.get(i).size.equalsIgnoreCase("text")) {
                        item = this.formFields.get(i);
                        newCell = LayoutInflater.from(this.getBaseContext()).inflate(R.layout.panini_form_cell_edit, (ViewGroup)null);
                        String cardCCV = item.date;
                        // A price of "true", ignoring case, appends an asterisk: a date of "City"
                        // becomes the hint "City*". Every other cell kind uses the same rule for
                        // its label.
                        if (item.price != null && item.price.equalsIgnoreCase("true")) {
                            cardCCV = String.format("%s*", item.date);
                        }

                        this.currentEditText = (EditText)newCell.findViewById(R.id.form_item_placeholder);
                        this.currentEditText.setHint(cardCCV);
                        // The watcher is attached before the prefilled setText, and updating is
                        // already true, so the prefill writes the same text back into item i.
                        // Later typing then keeps amount current.
                        AddressTextWatcher titleWatcher = new AddressTextWatcher();
                        this.currentEditText.addTextChangedListener(titleWatcher);
                        titleWatcher.updating = false;
                        titleWatcher.fieldIndex = i;
                        titleWatcher.updating = true;
                        if (item.amount != null) {
                            this.currentEditText.setText(item.amount);
                        }

                        // The input type depends only on the id, with one value for email, one for
                        // telephone and one for every other text field.
                        if (item.id.equalsIgnoreCase("email")) {
                            this.currentEditText.setInputType(524321);
                        } else if (item.id.equalsIgnoreCase("telephone")) {
                            this.currentEditText.setInputType(3);
                        } else {
                            this.currentEditText.setInputType(524385);
                        }

                        this.formLayout.addView(newCell);
                    } else if (this.formFields.get(i).size.equalsIgnoreCase("select")) {
                        item = this.formFields.get(i);
                        TextView title;
                        // Country select: the label follows the asterisk rule, and the value shows
                        // the stored amount until a choice is made.
                        if (item.id.equalsIgnoreCase("country_id")) {
                            newCell = LayoutInflater.from(this.getBaseContext()).inflate(R.layout.panini_form_cell_select, (ViewGroup)null);
                            title = (TextView)newCell.findViewById(R.id.form_item_label);
                            if (item.price != null && item.price.equalsIgnoreCase("true")) {
                                title.setText(String.format("%s*", item.date));
                            } else {
                                title.setText(item.date);
                            }

                            TextView city = (TextView)newCell.findViewById(R.id.form_item_placeholder_select);
                            if (item.amount != null) {
                                city.setText(item.amount);
                            }

                            // A tap opens BillingChoiceClickListener with index i and the value
                            // view.
                            city.setOnClickListener(new BillingChoiceClickListener(this, i, city));
                        } else if (item.id.equalsIgnoreCase("region_id")) {
                            // This loop always finds the current item, whose id is region_id, so
                            // loadRegions runs once per region cell and refreshes regionKeys for
                            // the current countryCode before the branch below reads it.
                            for(int j = 0; j < this.formFields.size(); ++j) {
                                if (this.formFields.get(j).id.equalsIgnoreCase("region_id")) {
                                    this.loadRegions();
                                    break;
                                }
                            }

                            // A non-empty regionKeys gives a select cell with
                            // RegionChoiceClickListener. A null or empty one, as when countryCode
                            // is null or matches no entry in allRegions, gives a free-text cell
                            // instead.
                            if (this.regionKeys != null && this.regionKeys.size() != 0) {
                                newCell = LayoutInflater.from(this.getBaseContext()).inflate(R.layout.panini_form_cell_select, (ViewGroup)null);
                                TextView region = (TextView)newCell.findViewById(R.id.form_item_label);
                                if (item.price != null && item.price.equalsIgnoreCase("true")) {
                                    region.setText(String.format("%s*", item.date));
                                } else {
                                    region.setText(item.date);
                                }

                                TextView region1 = (TextView)newCell.findViewById(R.id.form_item_placeholder_select);
                                if (item.amount != null) {
                                    region1.setText(item.amount);
                                }

                                region1.setOnClickListener(new RegionChoiceClickListener(this, i, region1));
                            } else {
                                // No region list for this country: the region is typed in
                                newCell = LayoutInflater.from(this.getBaseContext()).inflate(R.layout.panini_form_cell_edit, (ViewGroup)null);
                                String cardCCV = item.date;
                                if (item.price != null && item.price.equalsIgnoreCase("true")) {
                                    cardCCV = String.format("%s*", item.date);
                                }

                                EditText regionEdit = (EditText)newCell.findViewById(R.id.form_item_placeholder);
                                regionEdit.setHint(cardCCV);
                                if (item.amount != null) {
                                    regionEdit.setText(item.amount);
                                }

                                AddressTextWatcher regionWatcher = new AddressTextWatcher();
                                regionEdit.addTextChangedListener(regionWatcher);
                                // The setText below runs while updating is false, so the watcher
                                // ignores it and amount is not rewritten. fieldIndex is set before
                                // updating turns on, so later edits go to item i.
                                regionWatcher.updating = false;
                                regionEdit.setText(this.formFields.get(i).amount);
                                regionWatcher.fieldIndex = i;
                                regionWatcher.updating = true;
                            }
                        } else if (item.id.equalsIgnoreCase("billing_dob")) {
                            // Birth-date select: BirthDatePickerClickListener gets index i and the
                            // value view.
                            newCell = LayoutInflater.from(this.getBaseContext()).inflate(R.layout.panini_form_cell_select, (ViewGroup)null);
                            title = (TextView)newCell.findViewById(R.id.form_item_label);
                            if (item.price != null && item.price.equalsIgnoreCase("true")) {
                                title.setText(String.format("%s*", item.date));
                            } else {
                                title.setText(item.date);
                            }

                            TextView dob = (TextView)newCell.findViewById(R.id.form_item_placeholder_select);
                            if (item.amount != null) {
                                dob.setText(item.amount);
                            }

                            dob.setOnClickListener(new BirthDatePickerClickListener(this, i, dob));
                        } else if (item.id.equalsIgnoreCase("gender")) {
                            // Gender select: ChoiceDialogClickListener gets index i and the value
                            // view.
                            newCell = LayoutInflater.from(this.getBaseContext()).inflate(R.layout.panini_form_cell_select, (ViewGroup)null);
                            title = (TextView)newCell.findViewById(R.id.form_item_label);
                            if (item.price != null && item.price.equalsIgnoreCase("true")) {
                                title.setText(String.format("%s*", item.date));
                            } else {
                                title.setText(item.date);
                            }

                            TextView gender = (TextView)newCell.findViewById(R.id.form_item_placeholder_select);
                            if (item.amount != null) {
                                gender.setText(item.amount);
                            }

                            gender.setOnClickListener(new ChoiceDialogClickListener(this, i, gender));
                        }

                        // The cell built by whichever select branch ran is added here.
                        this.formLayout.addView(newCell);
                    } else if (this.formFields.get(i).size.equalsIgnoreCase("checkbox")) {
                        item = this.formFields.get(i);
                        newCell = LayoutInflater.from(this.getBaseContext()).inflate(R.layout.panini_form_cell_check, (ViewGroup)null);
                        TextView title = (TextView)newCell.findViewById(R.id.form_item_label);
                        if (item.price != null && item.price.equalsIgnoreCase("true")) {
                            title.setText(String.format("%s*", item.date));
                        } else {
                            title.setText(item.date);
                        }

                        CheckBox saveBox = (CheckBox)newCell.findViewById(R.id.form_item_placeholder_check);
                        // The checkbox amount is reset to "false" on every build. After a rebuild
                        // through refreshForm the stored value is "false" until
                        // OptionCheckListener changes it.
                        this.formFields.get(i).amount = "false";
                        saveBox.setOnClickListener(new OptionCheckListener(this, saveBox, i));
                        this.formLayout.addView(newCell);
                    }
                }
            }

            // Hides the loader shown in onCreate. Setting formBuilt blocks further builds until
            // refreshForm.
            this.hideCollectionLoader();
            this.formBuilt = true;
        }
    }

    /**
     * Fills countryKeys with the first key of each country entry. When the cache returns a
     * non-empty result for the selected country and language, the keys are limited to the allowed
     * list. countryKeys is appended to and not cleared here, so fillFormFromAddress calls this
     * only while the list is empty.
     */
    public final void loadCountries() {
        try {
            String language = LanguageManager.getInstance().currentLanguage;
            String country = Countries.getInstance().selectedCountry;
            m.a.a allowedCountries = StoreAvailabilityCache.getInstance().getCountries(country, language);
            int j;
            if (allowedCountries != null && allowedCountries.length() > 0) {
                // A fresh list on each call, filled with one string per position of the cache
                // result.
                this.allowedCountries = new ArrayList();

                for(j = 0; j < allowedCountries.length(); ++j) {
                    String ac = allowedCountries.g(j);
                    this.allowedCountries.add(ac);
                }

                // Keep only the countries the store allows
                for(j = 0; j < this.countries.size(); ++j) {
                    m.a.c_2 code = this.countries.get(j);
                    // Example: an entry whose first key is K and whose h(K) gives "de" is kept
                    // when the allowed list holds "DE", because the match ignores case. The break
                    // adds at most one key per entry.
                    String key = code.keys().next();
                    String countryCode = code.h(key);

                    for(int i = 0; i < this.allowedCountries.size(); ++i) {
                        if (countryCode.equalsIgnoreCase(this.allowedCountries.get(i))) {
                            this.countryKeys.add(key);
                            break;
                        }
                    }
                }
            } else {
                // Without an allowed list, every country key is offered in entry order.
                for(int i = 0; i < this.countries.size(); ++i) {
                    m.a.c_2 jObject = this.countries.get(i);
                    this.countryKeys.add(jObject.keys().next());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Appends each gender entry's first key to genderKeys in entry order. Like loadCountries, it
     * does not clear the list first.
     */
    public final void loadGenders() {
        for(int i = 0; i < this.genders.size(); ++i) {
            m.a.c_2 jObject = this.genders.get(i);
            this.genderKeys.add(jObject.keys().next());
        }

    }

    // Fills regions and regionKeys for the selected country; regionKeys is null when it has no region list
    public final void loadRegions() {
        ArrayList<String> countryCodes = new ArrayList();
        Boolean regionsFound = false;
        int i;
        if (this.countryCode != null) {
            for(i = 0; i < this.allRegions.size(); ++i) {
                countryCodes.add(this.allRegions.get(i).keys().next());
            }

            // With a non-null countryCode but an empty allRegions, neither assignment runs, so
            // regionKeys keeps its old value.
            if (countryCodes.size() != 0) {
                for(i = 0; i < this.allRegions.size(); ++i) {
                    // Example: countryCode "it" with first keys ["FR","IT"] matches at i = 1,
                    // because the comparison ignores case. regionsFound is reset to false on each
                    // non-matching i, so it stays true only after a match breaks out.
                    if (countryCodes.get(i).equalsIgnoreCase(this.countryCode)) {
                        regionsFound = true;

                        // The list is read from the first entry whose t(countryCode) is non-null,
                        // using countryCode exactly as given. Each region's first key goes into
                        // regionKeys in list order. If no entry passes that test, regions and
                        // regionKeys keep their previous values even though a country matched.
                        for(int j = 0; j < this.allRegions.size(); ++j) {
                            m.a.c_2 allRegionsObj = this.allRegions.get(j);
                            if (allRegionsObj.t(this.countryCode) != null) {
                                try {
                                    m.a.a regionArray = allRegionsObj.getJSONArray(this.countryCode);
                                    ArrayList<m.a.c_2> regions = new ArrayList();

                                    try {
                                        for(int k = 0; k < regionArray.length(); ++k) {
                                            regions.add(regionArray.getJSONObject(k));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    this.regions = regions;
                                    this.regionKeys = new ArrayList();

                                    for(int k = 0; k < this.regions.size(); ++k) {
                                        m.a.c_2 jObject = this.regions.get(k);
                                        this.regionKeys.add(jObject.keys().next());
                                    }
                                    break;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    }

                    regionsFound = false;
                }

                // No country matched: a null regionKeys makes buildFormFields offer a free-text
                // region.
                if (!regionsFound) {
                    this.regionKeys = null;
                }

                return;
            }
        } else {
            this.regionKeys = null;
        }

    }

    /**
     * Builds request parameters from formFields, each named postParams[index][field]. For index
     * "0", the first name goes under postParams[0][firstname] and the street under
     * postParams[0][street][]. It also copies each value into firstName, street, email and the
     * other strings that saveAddress reads, so it must run before saveAddress. Items with other
     * ids are skipped, and a JSONException returns the parameters added up to that point.
     */
    public m.a.c_2 collectPostParams(String index) {
        m.a.c_2 params = new m.a.c_2();

        try {
            for(int i = 0; i < this.formFields.size(); ++i) {
                if (this.formFields.get(i).id.equalsIgnoreCase("firstname")) {
                    this.firstName = this.formFields.get(i).amount;
                    params.put("postParams[" + index + "][firstname]", this.firstName);
                } else if (this.formFields.get(i).id.equalsIgnoreCase("lastname")) {
                    this.lastName = this.formFields.get(i).amount;
                    params.put("postParams[" + index + "][lastname]", this.lastName);
                } else if (this.formFields.get(i).id.equalsIgnoreCase("street")) {
                    this.street = this.formFields.get(i).amount;
                    params.put("postParams[" + index + "][street][]", this.street);
                } else if (this.formFields.get(i).id.equalsIgnoreCase("city")) {
                    this.city = this.formFields.get(i).amount;
                    params.put("postParams[" + index + "][city]", this.city);
                } else if (this.formFields.get(i).id.equalsIgnoreCase("country_id")) {
                    // A country set earlier in countryCode is also copied to countryKey for the
                    // address-book entry. Otherwise the field's amount becomes countryCode and
                    // countryKey stays as it was. The posted country_id is what findCountryId
                    // resolves, or the previous countryId if nothing matches.
                    if (this.countryCode != null) {
                        this.countryKey = this.countryCode;
                    } else {
                        this.countryCode = this.formFields.get(i).amount;
                    }

                    this.findCountryId(this.countryCode);
                    params.put("postParams[" + index + "][country_id]", this.countryId);
                } else if (this.formFields.get(i).id.equalsIgnoreCase("region_id")) {
                    // When regionId is already known, regionName is posted as the region text.
                    // Otherwise the amount is looked up in the current country's regions, and
                    // region_id is posted as null when nothing matches, as with a typed region.
                    if (this.regionId != null) {
                        this.regionKey = this.formFields.get(i).amount;
                        params.put("postParams[" + index + "][region_id]", this.regionId);
                        params.put("postParams[" + index + "][region]", this.regionName);
                    } else {
                        this.regionKey = this.formFields.get(i).amount;
                        if (this.regionKey != null) {
                            this.loadRegions();
                            this.findRegionId(this.regionKey);
                        }

                        this.regionText = this.formFields.get(i).amount;
                        if (this.regionId != null) {
                            params.put("postParams[" + index + "][region_id]", this.regionId);
                        } else {
                            params.put("postParams[" + index + "][region_id]", null);
                        }

                        params.put("postParams[" + index + "][region]", this.regionText);
                    }
                } else if (this.formFields.get(i).id.equalsIgnoreCase("gender")) {
                    // Same pattern as country: a chosen genderValue is copied to genderKey;
                    // otherwise the field amount is used, and gender_id comes from findGenderId.
                    if (this.genderValue != null) {
                        this.genderKey = this.genderValue;
                    } else {
                        this.genderValue = this.formFields.get(i).amount;
                    }

                    this.findGenderId(this.genderValue);
                    params.put("postParams[" + index + "][gender_id]", this.genderId);
                } else if (this.formFields.get(i).id.equalsIgnoreCase("postcode")) {
                    this.postCode = this.formFields.get(i).amount;
                    params.put("postParams[" + index + "][postcode]", this.postCode);
                } else if (this.formFields.get(i).id.equalsIgnoreCase("telephone")) {
                    this.telephone = this.formFields.get(i).amount;
                    params.put("postParams[" + index + "][telephone]", this.telephone);
                } else if (this.formFields.get(i).id.equalsIgnoreCase("email")) {
                    this.email = this.formFields.get(i).amount;
                    params.put("postParams[" + index + "][email]", this.email);
                } else if (this.formFields.get(i).id.equalsIgnoreCase("billing_dob")) {
                    this.dob = this.formFields.get(i).amount;
                    params.put("postParams[" + index + "][dob]", this.dob);
                } else if (this.formFields.get(i).id.equalsIgnoreCase("ship_different_address")) {
                    // The amount must be non-null here. "true" in any case sends 1; anything else
                    // sends 0.
                    if (this.formFields.get(i).amount.equalsIgnoreCase("true")) {
                        params.put("postParams[" + index + "][use_for_shipping]", 1);
                        this.shipDifferentAddress = true;
                    } else {
                        params.put("postParams[" + index + "][use_for_shipping]", 0);
                        this.shipDifferentAddress = false;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * Rebuilds every cell from the current amounts, so entered or filled values survive while the
     * views are replaced. The rebuild resets the checkbox amounts to "false".
     */
    public final void refreshForm() {
        this.formLayout.removeAllViews();
        this.formBuilt = false;
        this.scrollView = (ScrollView)this.findViewById(R.id.scroll_view);
        this.buildFormFields();
    }

    /**
     * Compares each entry's names().g(0) with countryCode, ignoring case, and stores
     * a(countryCode).toString() from the first match. No match leaves countryId unchanged, and a
     * JSONException ends the search.
     */
    public final void findCountryId(String countryCode) {
        try {
            for(int i = 0; i < this.countries.size(); ++i) {
                m.a.c_2 jObject = this.countries.get(i);
                String name = jObject.names().g(0);
                if (name.equalsIgnoreCase(countryCode)) {
                    this.countryId = jObject.a(countryCode).toString();
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same search as findCountryId over genders, writing genderId; no match leaves it unchanged.
     */
    public final void findGenderId(String genderValue) {
        try {
            for(int i = 0; i < this.genders.size(); ++i) {
                m.a.c_2 jObject = this.genders.get(i);
                String name = jObject.names().g(0);
                if (name.equalsIgnoreCase(genderValue)) {
                    this.genderId = jObject.a(genderValue).toString();
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Searches regions for regionValue like findCountryId. A JSONException on one entry is caught
     * inside the loop, so the search goes on with the next entry. A null regionValue changes
     * nothing, and no match leaves regionId as it was.
     */
    public final void findRegionId(String regionValue) {
        if (regionValue != null) {
            int i;
            if (this.regions != null) {
                for(i = 0; i < this.regions.size(); ++i) {
                    m.a.c_2 jObject = this.regions.get(i);

                    try {
                        String name = jObject.names().g(0);
                        if (name.equalsIgnoreCase(regionValue)) {
                            this.regionId = jObject.a(regionValue).toString();
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (this.regionKeys == null || this.regionKeys.size() == 0) {
                this.regionId = null;
            }
        }

    }

    /**
     * Lists every name of the given object as a single-choice item, with the first preselected and
     * no item click listener. The positive button passes the activity and the same object to
     * BillingPostListener, and the negative one uses DismissDialogListener. An object without
     * names shows no dialog.
     */
    public static void showAddressChoiceDialog(MSBillingAddress act, m.a.c_2 jObject) {
        try {
            ArrayList<String> arrayProposed = new ArrayList();

            for(int i = 0; i < jObject.names().length(); ++i) {
                arrayProposed.add(jObject.names().g(i));
            }

            CharSequence[] cs = arrayProposed.toArray(new CharSequence[arrayProposed.size()]);
            if (cs.length != 0) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(act.activity);
                dialogBuilder.setSingleChoiceItems(cs, 0, (DialogInterface.OnClickListener)null).setNegativeButton(act.getString(17039360), new DismissDialogListener(act)).setPositiveButton(act.getString(17039370), new BillingPostListener(act, jObject));
                AlertDialog theDialog = dialogBuilder.create();
                Window window = theDialog.getWindow();
                window.setLayout(-2, -2);
                window.setGravity(17);
                theDialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies one saved address into formFields and redraws the form. Field order matters: the
     * country_id item must come before region_id in formFields, because loadRegions reads the
     * countryCode set in that earlier iteration. Otherwise the regions of the previous country are
     * used.
     */
    public static void fillFormFromAddress(MSBillingAddress act, m.a.c_2 addressObj) {
        try {
            // Button summary example: first F, last L, city C, country_id X, region R and postcode
            // P give "F L, C, X, R, P".
            String addressStr = String.format("%s %s, %s, %s, %s, %s", addressObj.a("firstname").toString(), addressObj.a("lastname").toString(), addressObj.a("city").toString(), addressObj.a("country_id").toString(), addressObj.optString("region_id"), addressObj.a("postcode").toString());
            act.retrieveAddressButton.setText(addressStr);

            int i;
            // All amounts are cleared first, so fields the address lacks, and ids not handled
            // below, end up empty rather than holding values from a previous address.
            for(i = 0; i < act.formFields.size(); ++i) {
                act.formFields.get(i).amount = "";
            }

            for(i = 0; i < act.formFields.size(); ++i) {
                String fieldName = act.formFields.get(i).id;
                if (fieldName.equalsIgnoreCase("firstname")) {
                    act.formFields.get(i).amount = addressObj.a("firstname").toString();
                } else if (fieldName.equalsIgnoreCase("lastname")) {
                    act.formFields.get(i).amount = addressObj.a("lastname").toString();
                } else if (fieldName.equalsIgnoreCase("billing_dob")) {
                    act.formFields.get(i).amount = addressObj.t("dob");
                } else if (fieldName.equalsIgnoreCase("email")) {
                    act.formFields.get(i).amount = addressObj.t("email");
                } else if (fieldName.equalsIgnoreCase("street")) {
                    act.formFields.get(i).amount = addressObj.a("street").toString();
                } else if (fieldName.equalsIgnoreCase("city")) {
                    act.formFields.get(i).amount = addressObj.a("city").toString();
                } else if (fieldName.equalsIgnoreCase("country_id")) {
                    act.formFields.get(i).amount = addressObj.a("country_id").toString();
                    act.countryCode = addressObj.a("country_id").toString();
                    // loadCountries appends, so it is called only while countryKeys is empty.
                    if (act.countryKeys == null || act.countryKeys.size() == 0) {
                        act.loadCountries();
                    }
                } else if (fieldName.equalsIgnoreCase("region_id")) {
                    // When t("region_id") is null, the amount comes from t("region") instead. The
                    // value then becomes regionName, and findRegionId tries to resolve it within
                    // the reloaded regions.
                    if (addressObj.t("region_id") == null) {
                        act.formFields.get(i).amount = addressObj.t("region");
                    } else {
                        act.formFields.get(i).amount = addressObj.t("region_id");
                    }

                    act.loadRegions();
                    act.regionName = act.formFields.get(i).amount;
                    act.findRegionId(act.formFields.get(i).amount);
                } else if (fieldName.equalsIgnoreCase("gender")) {
                    act.formFields.get(i).amount = addressObj.a("gender").toString();
                    act.genderValue = addressObj.a("gender").toString();
                    // loadGenders appends, so it is called only while genderKeys is empty.
                    if (act.genderKeys == null || act.genderKeys.size() == 0) {
                        act.loadGenders();
                    }
                } else if (fieldName.equalsIgnoreCase("postcode")) {
                    act.formFields.get(i).amount = addressObj.a("postcode").toString();
                } else if (fieldName.equalsIgnoreCase("telephone")) {
                    act.formFields.get(i).amount = addressObj.a("telephone").toString();
                } else if (fieldName.equalsIgnoreCase("save_in_address_book")) {
                    act.formFields.get(i).amount = "false";
                }
            }

            // A JSONException before this point skips the redraw, leaving amounts cleared or only
            // partly filled.
            act.refreshForm();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The OK button closes the dialog and hides the loader, ending the loading state that onCreate
     * starts.
     */
    public final void showMessageDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(title);
        builder.setMessage(message).setPositiveButton(this.getString(17039370), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                MSBillingAddress.this.hideCollectionLoader();
            }
        });
        builder.show();
    }

    /**
     * INVISIBLE hides the loader but keeps its space in the layout.
     */
    @Override
    public void hideCollectionLoader() {
        View collectionSpiningLoader = this.findViewById(R.id.collection_spinning_loader);
        if (collectionSpiningLoader != null) {
            collectionSpiningLoader.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Uses the strings left by the last collectPostParams call. When saveAddress is true, it
     * stores the address in the saved_address preference under a summary key. In every case it
     * then sets the order's billing or shipping address from a comma-separated line; an
     * addressType other than those two sets neither.
     */
    public final void saveAddress(String addressType, boolean saveAddress) {
        try {
            m.a.c_2 jObjectPersonal;
            if (saveAddress) {
                jObjectPersonal = new m.a.c_2();
                // Key example: F, L, street S, city C, regionKey R, postcode P and country X give
                // "F L, S, C, R P, X". String.format writes a null part as null. The same details
                // saved again replace the earlier entry, because the key is identical.
                String aKey = String.format("%s %s, %s, %s, %s %s, %s", this.firstName, this.lastName, this.street, this.city, this.regionKey, this.postCode, this.countryKey);
                jObjectPersonal.put("firstname", this.firstName);
                jObjectPersonal.put("lastname", this.lastName);
                jObjectPersonal.put("email", this.email);
                jObjectPersonal.put("street", this.street);
                jObjectPersonal.put("city", this.city);
                jObjectPersonal.put("country_id", this.countryKey);
                jObjectPersonal.put("region_id", this.regionKey);
                jObjectPersonal.put("gender", this.genderKey);
                jObjectPersonal.put("region", this.regionText);
                jObjectPersonal.put("postcode", this.postCode);
                jObjectPersonal.put("telephone", this.telephone);
                // dob is left out when unset, while other null values are put as they are.
                if (this.dob != null) {
                    jObjectPersonal.put("dob", this.dob);
                }

                // The address book is stored as one JSON object keyed by the address summary
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(AppHelper.appContext);
                SharedPreferences.Editor editor = sharedPref.edit();
                // Existing entries are kept by parsing the stored text, adding this key and
                // writing the whole value back. If parsing fails, nothing is written for this
                // address.
                if (sharedPref.contains("saved_address")) {
                    try {
                        String addString = sharedPref.getString("saved_address", "");
                        m.a.c_2 addObj = new m.a.c_2(addString);
                        addObj.put(aKey, jObjectPersonal);
                        editor.putString("saved_address", addObj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    m.a.c_2 addObj = new m.a.c_2();
                    addObj.put(aKey, jObjectPersonal);
                    editor.putString("saved_address", addObj.toString());
                }

                // apply commits the preference change asynchronously.
                editor.apply();
                String savedMessage = "saved address successfully! " + jObjectPersonal.toString();
            }

            String orderAddressString = "";
            // Line example: "F L,S,C R P,X,T: N", followed by a comma and the email when it is
            // set. regionName is used whenever it is non-null; regionText is used otherwise.
            if (this.regionName != null) {
                orderAddressString = String.format("%s %s,%s,%s %s %s,%s,T: %s", this.firstName, this.lastName, this.street, this.city, this.regionName, this.postCode, this.countryCode, this.telephone);
            } else {
                orderAddressString = String.format("%s %s,%s,%s %s %s,%s,T: %s", this.firstName, this.lastName, this.street, this.city, this.regionText, this.postCode, this.countryCode, this.telephone);
            }

            if (this.email != null) {
                orderAddressString = orderAddressString + String.format(",%s", this.email);
            }

            if (addressType.equalsIgnoreCase("billing")) {
                this.order.setBillingAddress(orderAddressString);
            } else if (addressType.equalsIgnoreCase("shipping")) {
                this.order.setShippingAddress(orderAddressString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the loader, wires the views once per instance and starts the asynchronous form
     * request. scrollView starts null, so the first branch runs on a fresh instance.
     */
    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);
        this.setContentView(R.layout.fragment_shipping_billing);
        this.active = false;
        this.hideSoftKeyboard();
        this.findViewById(R.id.collection_spinning_loader).setVisibility(View.VISIBLE);
        if (this.scrollView == null) {
            this.scrollView = (ScrollView)this.findViewById(R.id.scroll_view);
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(AppHelper.appContext);
            Boolean savedAddress = false;
            // The address-book button appears only when a saved_address preference exists; its
            // stored text is kept in savedAddressJson.
            if (sharedPref.contains("saved_address")) {
                this.savedAddressJson = sharedPref.getString("saved_address", "");
                savedAddress = true;
            }

            if (savedAddress) {
                this.retrieveAddressButton = (Button)this.scrollView.findViewById(R.id.btn_retrive_address);
                this.retrieveAddressButton.setVisibility(View.VISIBLE);
                this.retrieveAddressButton.setText(LanguageManager.getInstance().translate("label.addressbook.select_an_address"));
                this.retrieveAddressButton.setOnClickListener(new BillingJsonClickListener(this));
            }

            // formLayout is the container that buildFormFields fills and refreshForm empties.
            this.formLayout = (LinearLayout)this.scrollView.findViewById(R.id.form);
            Button submitButton = (Button)this.scrollView.findViewById(R.id.btn_continue);
            submitButton.setText(LanguageManager.getInstance().translate("button.generic.continue"));
            submitButton.setOnClickListener(new BillingSubmitListener(this));
        } else {
            ViewGroup parent = (ViewGroup)this.scrollView.getParent();
            parent.removeView(this.scrollView);
        }

        // Posts to the base URL with control=checkout and action=newBillingAddressForm; the
        // callback receives this activity and the saved state.
        ApiClient apiClient = ApiClient.getInstance();
        BillingAddressCallback2 callback = new BillingAddressCallback2(this, inState);
        String url = String.format("%s?control=checkout&action=newBillingAddressForm", apiClient.getBaseUrl());
        HttpPost httpRequest = new HttpPost(url);
        apiClient.executeAsync(httpRequest, null, callback, 1);
    }

    @Override
    public void hideSoftKeyboard() {
        // Nothing is hidden when no view has focus; otherwise the focused view's window token
        // selects the window.
        if (this.activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)this.activity.getSystemService("input_method");
            inputMethodManager.hideSoftInputFromWindow(this.activity.getCurrentFocus().getWindowToken(), 0);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each amount is stored under its field id, so two items with the same id keep only the
        // later value.
        for(int i = 0; i < this.formFields.size(); ++i) {
            outState.putString(this.formFields.get(i).id, this.formFields.get(i).amount);
        }

        // The birth-date parts are saved only as a full set: day 5, month 0 and year 1990 write
        // none of them.
        if (this.dobYear != 0 && this.dobMonth != 0 && this.dobDay != 0) {
            outState.putInt("dob_year", this.dobYear);
            outState.putInt("dob_month", this.dobMonth);
            outState.putInt("dob_day", this.dobDay);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Without a save_in_address_book field, only the order address is updated. The field's amount
     * must be non-null here.
     */
    public static void saveBillingAddressIfRequested(MSBillingAddress act, String addressType) {
        // Only the first save_in_address_book item counts, since the method returns right after
        // it. "true" in any case also stores the address; any other value only updates the order.
        for(int i = 0; i < act.formFields.size(); ++i) {
            String formFieldName = act.formFields.get(i).id;
            if (formFieldName.equalsIgnoreCase("save_in_address_book")) {
                if (act.formFields.get(i).amount.equalsIgnoreCase("true")) {
                    act.saveAddress(addressType, true);
                } else {
                    act.saveAddress(addressType, false);
                }
                return;
            }
        }
        act.saveAddress(addressType, false);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // reloadOnResume only hides the loader; nothing is reloaded here.
        if (this.reloadOnResume) {
            this.hideCollectionLoader();
        }

        AnalyticsTracker.trackScreen(this, "MSBillingAddressView");
        MyApplication.hideAds(this);
    }

    // Copies the edited text back into the form field at fieldIndex while updating is set
    public class AddressTextWatcher implements TextWatcher {
        /**
         * Index into formFields of the item this watcher writes to; it must be valid whenever
         * updating is true.
         */
        public int fieldIndex;
        /**
         * Gate for writes: while false, text changes, including programmatic setText, leave amount
         * untouched.
         */
        public boolean updating;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (this.updating) {
                MSBillingAddress.this.formFields.get(this.fieldIndex).amount = s.toString();
            }

        }
    }
}
