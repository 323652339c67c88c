/*
 * Fills the address edit screen once the address request returns. It copies the profile names and
 * any stored address into the SwapAddressFragment views, picks the matching country in the
 * spinner, wires change listeners and consent clicks back to the fragment, and hides the
 * fragment's loader on every outcome. The fragment creates this callback in onCreateView and hands
 * it to an AddressLoader, so the views it touches are already bound. The spinner index it picks
 * relies on the fragment's countryList being kept in the same order as the names the spinner
 * shows.
 */
package app.swap.area;

import android.text.Editable;
import android.text.TextWatcher;

import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans.SwapAddress;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans.SwapAddressInfo;

import org.json.JSONException;

import app.analytics.AppHelper;
import app.country.Countries;
import app.i18n.LanguageManager;
import m.a.c_2;

/**
 * Holds the fragment for the whole request, so every outcome reaches the same views and loader.
 */
public class AddressLoadCallback implements CeloMancaServices.CallbackListener {

    public final SwapAddressFragment fragment;

    public AddressLoadCallback(SwapAddressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure() {
        // A failed load only hides the loader, so the fields stay empty and Save stays disabled as
        // set in onCreateView.
        SwapAddressFragment.hideLoader(fragment);
    }

    @Override
    public void onError(String str) {
        SwapAddressFragment.hideLoader(fragment);
    }

    @Override
    public void onSuccess(Object response) {
        // The response is cast without a check, so the loader must deliver a SwapAddress here.
        SwapAddress swapAddress = (SwapAddress) response;
        int i;
        this.fragment.usernameView.setText(swapAddress.nickname);
        this.fragment.nameView.setText(swapAddress.name);
        this.fragment.surnameView.setText(swapAddress.surname);
        SwapAddressInfo swapAddressInfo = swapAddress.address_information;
        if (swapAddressInfo != null) {
            // Clearing the flag when stored address data arrives makes the info alert at the end
            // of this method appear; with no stored address the flag keeps the true set in
            // onCreateView and no alert is shown.
            this.fragment.addressUpToDate = false;
            this.fragment.addressEdit.setText(swapAddressInfo.address);
            this.fragment.cityEdit.setText(swapAddress.address_information.city);
            this.fragment.postalCodeEdit.setText(swapAddress.address_information.postal_code);
            this.fragment.regionEdit.setText(swapAddress.address_information.region);
            this.fragment.phoneEdit.setText(swapAddress.address_information.phone);
            // Starts from the country already selected in Countries; a non-empty stored country
            // name replaces it with that country's cca2 code.
            String deviceCountry = Countries.getInstance().selectedCountry;
            String country = swapAddress.address_information.country;
            if (country != null && country.length() != 0) {
                // Look up the country code for the stored country name
                Countries countryData = Countries.getInstance();
                String countryName = swapAddress.address_information.country;
                c_2 match = null;
                // Linear scan with an exact, case-sensitive name comparison; the first match wins.
                for (int index = 0; index < countryData.countries.length(); index++) {
                    c_2 candidate = countryData.countries.optJsonObject(index);
                    if (candidate != null && candidate.optString("name").equals(countryName)) {
                        match = candidate;
                        break;
                    }
                }
                deviceCountry = match != null ? match.optString("cca2") : null;
                // An unknown name ends as an empty code, which matches no spinner entry, so the
                // selection stays at 0.
                if (deviceCountry == null) {
                    deviceCountry = "";
                }
            }
            int selection = 0;
            // There is no break, so if several entries share the code the last one is selected.
            // Example: code "fr" found only at index 3 gives selection 3; no match keeps 0, the
            // first entry.
            for (i = 0; i < this.fragment.countryList.length(); i++) {
                // An error on one entry is printed and that entry is skipped, so one bad entry
                // does not stop the loop.
                try {
                    if (this.fragment.countryList.getJsonObject(i).optString("cca2").toLowerCase().equals(deviceCountry.toLowerCase())) {
                        selection = i;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.fragment.countrySpinner.setSelection(selection);
        }

        // Creating a single text watcher and attach it to multiple views
        TextWatcher change = new TextWatcher() {
            public void afterTextChanged(Editable textView) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                fragment.updateSaveButton();
            }
        };
        this.fragment.addressEdit.addTextChangedListener(change);
        this.fragment.cityEdit.addTextChangedListener(change);
        this.fragment.postalCodeEdit.addTextChangedListener(change);
        this.fragment.regionEdit.addTextChangedListener(change);
        this.fragment.phoneEdit.addTextChangedListener(change);

        // Consent labels are translated strings rendered as HTML; clicks on labels and radios go
        // to the fragment's onClick, which opens the linked page or re-checks the Save button.
        this.fragment.termsLabel.setText(SwapAddressFragment.htmlText(this.fragment, LanguageManager.getInstance().translate("zalletia.address.consent.terms.label")));
        this.fragment.termsLabel.setOnClickListener(this.fragment);
        this.fragment.termsRadio.setOnClickListener(this.fragment);

        this.fragment.privacyLabel.setText(SwapAddressFragment.htmlText(this.fragment, LanguageManager.getInstance().translate("zalletia.address.consent.privacy.label")));
        this.fragment.privacyLabel.setOnClickListener(this.fragment);
        this.fragment.privacyRadio.setOnClickListener(this.fragment);

        // Needed once here because the setText calls above ran before the watchers were attached
        // and so did not trigger it.
        this.fragment.updateSaveButton();

        SwapAddressFragment.hideLoader(fragment);

        if (!this.fragment.addressUpToDate) {
            LanguageManager instance = LanguageManager.getInstance();
            AppHelper.showAlert(
                    instance.translate("alert.generic.info"),
                    instance.translate("zalletia.address.alert.address_change_info"),
                    instance.translate("alert.button.ok"),
                    null,
                    null,
                    null);
        }
    }
}
