/*
 * Country list read from the commonResources/countries/countries.json asset into a lazily created
 * singleton, together with the selected country code. selectedCountry starts from the
 * "preferredLocation" preference, which CountryResponseHandler writes when it detects a country.
 * getCountryName and getCountryCodes search the list by each entry's "cca2" code.
 */
package app.country;

import android.preference.PreferenceManager;

import app.analytics.AppHelper;

import java.io.IOException;
import java.io.InputStream;

import m.a.c_2;

import org.json.JSONException;

public class Countries {
    public interface CountryListener {
        void onCountrySelectionNeeded();
    }
    /**
     * Created on the first getInstance call and reused by every later call.
     */
    public static Countries instance = null;
    public m.a.a countries;
    public String selectedCountry = null;

    public Countries() {
        try {
            m.a.a countryList = new m.a.a(readAsset("countries"));
            // The entries are copied one by one into a new array, in asset order.
            this.countries = new m.a.a();
            for (int i = 0; i < countryList.length(); i++) {
                this.countries.put(i, countryList.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stays null until a country has been stored under "preferredLocation".
        this.selectedCountry = PreferenceManager.getDefaultSharedPreferences(AppHelper.appContext).getString("preferredLocation", null);
    }

    public static Countries getInstance() {
        if (instance == null) {
            instance = new Countries();
        }
        return instance;
    }

    /**
     * Linear search by "cca2". It returns "" both when no entry has the code and when the matching
     * entry has no name. Example: a code absent from the asset gives "".
     */
    public String getCountryName(String code) {
        c_2 country = null;
        int i = 0;
        while (true) {
            if (i < this.countries.length()) {
                country = this.countries.optJSONObject(i);
                if (country != null && country.t("cca2").equals(code)) {
                    break;
                }
                i++;
            } else {
                country = null;
                break;
            }
        }
        if (country != null) {
            String name = country.t("name");
            if (name != null) {
                return name;
            }
        }
        return "";
    }

    public String[] getCountryCodes() {
        String[] codes = new String[this.countries.length()];
        for (int i = 0; i < this.countries.length(); i++) {
            // The codes keep the asset's order, one for each entry.
            codes[i] = this.countries.optJSONObject(i).t("cca2");
        }
        return codes;
    }


    /**
     * Reads the whole asset in one read sized by available(), decodes it as UTF-8, and returns
     * null if opening or reading throws an IOException.
     */
    public String readAsset(String name) {
        try {
            InputStream stream = AppHelper.appContext.getAssets().open("commonResources/countries/" + name + ".json");
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
