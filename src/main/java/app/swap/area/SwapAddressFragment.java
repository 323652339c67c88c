/*
 * Shows and edits the user's shipping address for the swap area. onCreateView binds the views,
 * builds the country spinner from the countries the service allows, and starts an AddressLoader
 * whose AddressLoadCallback fills the fields and wires listeners. The Save button stays disabled
 * until updateSaveButton sees every text field filled and both consents checked; pressing it sends
 * a SwapAddressInfo through saveAddress with AddressSaveCallback. Tapping a consent label fetches
 * the exchange configuration and opens the matching page. The loader view is shown before each
 * request and hidden by the callbacks.
 */
package app.swap.area;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;
import com.weltaren.collectors.utils.CustomButton;
import com.weltaren.common.data.Collection;
import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;
import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.AddressLoader;
import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.ExchangeConfigLoader;
import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.beans.SwapView;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans.SwapAddressInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;

import app.analytics.AppHelper;
import app.analytics.AnalyticsTracker;
import app.country.Countries;
import m.a.a;
import m.a.c_2;

public class SwapAddressFragment extends Fragment implements View.OnClickListener {
    public SwapAddressFragment() {
        // Required empty public constructor
    }

    public TextView usernameView;
    public TextView nameView;
    public TextView surnameView;
    public EditText addressEdit;
    public EditText cityEdit;
    public EditText postalCodeEdit;
    public EditText regionEdit;
    public EditText phoneEdit;
    public TextView termsLabel;
    public TextView privacyLabel;
    public RadioButton termsRadio;
    public RadioButton privacyRadio;
    public CustomButton saveButton;
    public Spinner countrySpinner;
    /**
     * Country objects kept in the same order as countryNames, so one spinner position indexes both
     * lists.
     */
    public a countryList;
    /**
     * Display names shown by the spinner; the selected name is what gets saved as the country.
     */
    public ArrayList<String> countryNames;

    public View loaderView;
    /**
     * Starts true; AddressLoadCallback sets it false when stored address data arrives, which
     * triggers the info alert after loading.
     */
    public boolean addressUpToDate;

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }


    /**
     * Parses translated consent text as HTML, using the flags overload on API 24 and later and the
     * single-argument call before that. The fragment argument is only checked for null, and a null
     * one throws.
     */
    public static Spanned htmlText(SwapAddressFragment fragment, String text) {
        Objects.requireNonNull(fragment);
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(text, 63);
        }
        return Html.fromHtml(text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_swap_area_address_edit,
                container, false);
        view.findViewById(R.id.btn_swap_save_address).setOnClickListener(this);
        // Reset on each view creation, so only a fresh load with stored data can clear it.
        this.addressUpToDate = true;
        View findViewById = view.findViewById(R.id.address_edit_loader);
        this.loaderView = findViewById;
        AnalyticsTracker.trackScreen(getActivity(), "SAAddressView");
        this.usernameView = (TextView) view.findViewById(R.id.tw_swap_address_edit_username);
        this.nameView = (TextView) view.findViewById(R.id.tw_swap_address_edit_name);
        this.surnameView = (TextView) view.findViewById(R.id.tw_swap_address_edit_surrname);
        this.addressEdit = (EditText) view.findViewById(R.id.tw_swap_address_edit_address);
        this.cityEdit = (EditText) view.findViewById(R.id.tw_swap_address_edit_city);
        this.postalCodeEdit = (EditText) view.findViewById(R.id.tw_swap_address_edit_cap);
        this.regionEdit = (EditText) view.findViewById(R.id.tw_swap_address_edit_region);
        this.phoneEdit = (EditText) view.findViewById(R.id.tw_swap_address_edit_phone);
        this.countrySpinner = (Spinner) view.findViewById(R.id.tw_swap_address_spinner_country);
        this.termsLabel = (TextView) view.findViewById(R.id.tw_swap_address_label_consent_terms);
        this.termsRadio = (RadioButton) view.findViewById(R.id.swap_address_consent_radio_terms);
        this.privacyLabel = (TextView) view.findViewById(R.id.tw_swap_address_label_consent_privacy);
        this.privacyRadio = (RadioButton) view.findViewById(R.id.swap_address_consent_radio_privacy);

        this.saveButton = (CustomButton) view.findViewById(R.id.btn_swap_save_address);
        // Disabled from the start; only updateSaveButton enables it.
        this.saveButton.setEnabled(false);

        // Keeps only the countries whose cca2 code, compared case-insensitively, appears in the
        // service's swap view list, in the order of that list. Example: codes "B" then "A" give
        // B's name at position 0 and A's at 1. With no swap view the spinner is empty.
        a countries = Countries.getInstance().countries;
        CeloMancaServices services = CeloMancaServices.getInstance(getContext());
        SwapView swapView = services.swapView;
        List<String> availableCountries = (swapView != null ? swapView.countries : null);
        this.countryList = new a();
        this.countryNames = new ArrayList<>();
        // The null check sits in the loop condition, so a missing list skips the loop entirely.
        for (int i = 0; availableCountries != null && i < availableCountries.size(); i++) {
            String countryName = availableCountries.get(i);
            for (int j = 0; j < countries.length(); j++) {
                try {
                    c_2 object = countries.getJsonObject(j);
                    if (object.optString("cca2").toLowerCase().equals(countryName.toLowerCase())) {
                        this.countryNames.add(object.optString("name"));
                        // Name and object are added together, which keeps the two lists aligned.
                        this.countryList.values.add(object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.panini_checkable_cell, this.countryNames);
        arrayAdapter.setDropDownViewResource(R.layout.panini_checkable_cell);
        this.countrySpinner.setAdapter(arrayAdapter);
        // The loader stays visible until AddressLoadCallback hides it, which it does on every
        // outcome.
        showLoader();
        final CeloMancaServices instance = CeloMancaServices.getInstance(getContext());
        AddressLoadCallback loadCallback = new AddressLoadCallback(this);
        AddressLoader addressLoader = new AddressLoader(instance, instance, loadCallback);
        instance.execute(addressLoader);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Static so the callbacks can hide the loader; a fragment without a loader view is left
     * unchanged.
     */
    public static void hideLoader(SwapAddressFragment fragment) {
        if (fragment.loaderView != null) {
            fragment.loaderView.setVisibility(4);
        }
    }

    public final void showLoader(){
        if(loaderView != null) {
            loaderView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_swap_save_address:
                showLoader();
                // Gathers the current field values into a new SwapAddressInfo; the consent flags
                // are the radio states.
                SwapAddressInfo face = new SwapAddressInfo();
                face.address = addressEdit.getText().toString();
                face.city = cityEdit.getText().toString();
                face.postal_code = postalCodeEdit.getText().toString();
                face.region = regionEdit.getText().toString();
                face.phone = phoneEdit.getText().toString();
                // The country is the display name from the spinner, not a code; getSelectedItem
                // gives null when the spinner has no entries.
                face.country = (String) countrySpinner.getSelectedItem();
                face.conditions = termsRadio.isChecked();
                face.privacy = privacyRadio.isChecked();
                CeloMancaServices celo = CeloMancaServices.getInstance(getContext());
                AddressSaveCallback addressSaveCallback = new AddressSaveCallback(this);
                // AddressSaveCallback hides the loader on failure or error; on success it leaves
                // it shown.
                celo.saveAddress(face, addressSaveCallback);
                return;
            // The consent radios only re-check the Save button.
            case R.id.swap_address_consent_radio_privacy:
                updateSaveButton();
                return;
            case R.id.swap_address_consent_radio_terms:
                updateSaveButton();
                return;
            // Each label opens a page whose URL comes from the exchange configuration under the
            // given key.
            case R.id.tw_swap_address_label_consent_privacy:
                openConsentUrl("swap_privacy_policy_url");
                return;
            case R.id.tw_swap_address_label_consent_terms:
                openConsentUrl("swap_terms_conditions_url");
                return;
            default:
                return;
        }
    }

    /**
     * Needs the application's collection and its SKU; if the application, the collection or the
     * SKU is null, nothing happens and no loader is shown. Otherwise the success handler reads the
     * configuration entry, then the given key, opens that URL and hides the loader; failure and
     * error only hide it.
     */
    public final void openConsentUrl(final String configUrlParam) {
        MyApplication myApp = (MyApplication) getActivity()
                .getApplication();
        if (myApp != null) {
            Collection collection = myApp.collection;
            if (collection != null) {
                String skuFromCollection = collection.getSku();
                if (skuFromCollection != null) {
                    showLoader();
                    final CeloMancaServices instance = CeloMancaServices.getInstance(getContext());
                    CeloMancaServices.CallbackListener callbackListener = new CeloMancaServices.CallbackListener() {
                        @Override
                        public void onFailure() {
                            hideLoader(SwapAddressFragment.this);
                        }

                        @Override
                        public void onError(String str) {
                            hideLoader(SwapAddressFragment.this);
                        }

                        @Override
                        public void onSuccess(Object response) {
                            // Cast without checks, so the response must be an object holding a
                            // configuration entry.
                            c_2 jsonObject = (c_2) response;
                            AppHelper.openUrl(SwapAddressFragment.this.getActivity(),
                                    jsonObject.optJsonObject("configuration").optString(configUrlParam));
                            hideLoader(SwapAddressFragment.this);
                        }
                    };
                    ExchangeConfigLoader exchangeConfigLoader = new ExchangeConfigLoader(
                            instance, skuFromCollection, instance, callbackListener);
                    instance.execute(exchangeConfigLoader);
                }
            }
        }
    }

    /**
     * Save is enabled only when both consent radios are checked and all five text fields are
     * non-empty; the country is not checked. Each later test can only clear the flag. Example:
     * every field filled and terms checked but privacy unchecked leaves Save disabled.
     */
    public final void updateSaveButton() {
        boolean enableSave = termsRadio.isChecked();
        if (!privacyRadio.isChecked()) {
            enableSave = false;
        }
        if (addressEdit.getText().length() == 0) {
            enableSave = false;
        }
        if (cityEdit.getText().length() == 0) {
            enableSave = false;
        }
        if (postalCodeEdit.getText().length() == 0) {
            enableSave = false;
        }
        if (regionEdit.getText().length() == 0) {
            enableSave = false;
        }
        if (phoneEdit.getText().length() == 0) {
            enableSave = false;
        }

        saveButton.setEnabled(enableSave);
    }
}
