/*
 * Loads a country list from a bundled JSON asset into a lazily created singleton and keeps the
 * user's chosen country code in default shared preferences under "preferredLocation". Lookups
 * match a code against each entry's "cca2" field and return the entry or its "name". countries()
 * and countriesCommonName() walk the same array in the same order, so index i in one matches index
 * i in the other.
 */
package com.weltaren.common.countrySelection;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.analytics.AppHelper;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Countries {
    /**
     * Created on the first call to get() and reused afterwards.
     */
    private static Countries instance = null;
    
    /**
     * Selected country code; null until one is stored in preferences or passed to setCountry.
     */
    private String country = null;
    /**
     * Entries of the asset array without its first element, reindexed from 0.
     */
    private JSONArray countries;
    
    private Countries() {
        try {
            JSONArray raw = new JSONArray(loadJSON("countries"));
            
            countries = new JSONArray();
            // the first element is skipped
            for (int i = 1; i < raw.length(); ++i) {
                // Index shifts down by one so raw element 1 lands at 0; a raw array of 250 entries
                // yields 249.
                countries.put(i - 1, raw.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // Restores the persisted choice after the list is built, so countryInfo() can resolve it
        // right away.
        country = PreferenceManager.getDefaultSharedPreferences(AppHelper.appContext).getString("preferredLocation", null); 
    }
    
    public static Countries get() {
        if (instance == null) {
            instance = new Countries();
        }
        return instance;
    }
    
    public String loadJSON(String file) {
        String json = null;
        try {
            InputStream is = AppHelper.appContext.getAssets().open("localResources/countries/" + file+ ".json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            return null;
        }
        return json;
    }
    
    public String getCountry() {
        return country;
    }

    /**
     * Updates the in-memory value and writes it synchronously with commit(), so a later
     * construction reads the same code from preferences.
     */
    public void setCountry(String country) {
        this.country = country;
        
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppHelper.appContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("preferredLocation", country);
        editor.commit();
    }
    
    /**
     * Returns the matching entry's "name", or an empty string when no entry has that code.
     */
    public String commonNameForISOCode(String code) {
        JSONObject c = countryInfoForISOCode(code);
        if (c != null) {
            String s = c.optString("name");
            if (s != null) return s;
        }
        return "";
    }
    
    /**
     * Linear scan in list order returning the first entry whose "cca2" equals code exactly, case
     * included; a null code matches nothing because equals(null) is false.
     */
    public JSONObject countryInfoForISOCode(String code) {
        for (int i = 0; i < countries.length(); ++i) {
            JSONObject object = countries.optJSONObject(i);
            if (object != null) {
                String countryCode = object.optString("cca2");
                if (countryCode.equals(code)) return object;
            }
        }
        return null;
    }
    
    /**
     * Null when no country is selected, otherwise the same lookup as countryInfoForISOCode.
     */
    public JSONObject countryInfo() {
        return country == null ? null : countryInfoForISOCode(country);
    }
    
    public String[] countries() {
        String[] array = new String[countries.length()];
        for (int i = 0; i < countries.length(); ++i) {
            array[i] = countries.optJSONObject(i).optString("cca2");
        }
        return array;
    }
    
    public String[] countriesCommonName() {
        String[] array = new String[countries.length()];
        for (int i = 0; i < countries.length(); ++i) {
            array[i] = countries.optJSONObject(i).optString("name");
        }
        return array;
    }
}
