/*
 * Loads the list of supported languages, and the translation table for one chosen language, from
 * JSON assets under commonResources/i18n. The choice is stored in default shared preferences under
 * "preferredLanguage". The constructor parses the "languages" asset, takes the saved preference or
 * else the device locale run through resolveLanguage, and passes it to setLanguage. setLanguage
 * resolves the code again, saves it and loads "<code>.json" into translations, which translate
 * then consults. A language counts as available only when it is in the list and its asset file
 * exists; getInstance lazily creates and caches one instance.
 */
package app.i18n;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import app.analytics.AppHelper;
import app.text.TextHelper;
import m.a.c_2;
import m.a.d_2;

import org.json.JSONException;

public class LanguageManager {
    public static LanguageManager instance = null;
    /**
     * Set only by the constructor from the "languages" asset, and left null if that parse throws
     * JSONException.
     */
    public m.a.a languages = null;
    /**
     * Null until setLanguage has read and parsed a language file; while null, translate returns
     * its input unchanged.
     */
    public c_2 translations;
    public String currentLanguage;


    /**
     * Default constructor. Reads the language list, sets the current language
     * according to the android system language. If the loaded default language is
     * not available, it tries to use "en" as default.
     * Once loaded the "en" language is not available, it simply get the first available
     * language.
     *
     */
    public LanguageManager() {
        try {
            String jsonString = readAsset("languages");
            this.languages = new m.a.a(jsonString);
        } catch (JSONException e) {

            e.printStackTrace();
        }
        // Load the saved language if any
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(AppHelper.appContext);
        String preferredLanguage = sharedPref.getString("preferredLanguage", null);

        if(preferredLanguage == null) {
            String defLanguage = Locale.getDefault().getLanguage();
            // Locale.getLanguage can report the older ISO codes for Hebrew, Indonesian and
            // Yiddish, so they are mapped to the newer codes before lookup.
            if(defLanguage.equalsIgnoreCase("iw"))
                defLanguage = "he";
            else if(defLanguage.equalsIgnoreCase("in"))
                defLanguage = "id";
            else if(defLanguage.equalsIgnoreCase("ji"))
                defLanguage = "yi";
            preferredLanguage = resolveLanguage(defLanguage);
        }
        // resolveLanguage returns null when neither the code, its base nor "en" is available and
        // no language file is found. In that case no language is set and currentLanguage stays
        // null.
        if(preferredLanguage != null)
            setLanguage(preferredLanguage);
    }

    /**
     * Created on first call. AppHelper.appContext must already be set, because the
     * constructor reads assets and preferences.
     */
    public static LanguageManager getInstance() {
        if(instance == null)
            instance = new LanguageManager();
        return instance;

    }

    /**
     * Falls back to the base language, then to "en", then to the first language file found.
     */
    public String resolveLanguage(String languageCode) {
        // Example: "pt-BR" is not listed, so "pt" is tried next; if "pt" is also missing and "en"
        // is available, the result is "en". A code that is already available is returned
        // unchanged.
        String resolvedLanguage = languageCode;

        if(!isLanguageAvailable(resolvedLanguage)) {
            // Keeps only the part before the first hyphen, so "en-GB" becomes "en".
            String[] languageAndCountry = resolvedLanguage.split("-");
            if(languageAndCountry.length > 0) {
                resolvedLanguage = languageAndCountry[0];
            }
            if(!isLanguageAvailable(resolvedLanguage)) {
                if(!isLanguageAvailable("en")) {
                    resolvedLanguage = null; // This will set the first available language
                    try {
                        String[] files = AppHelper.appContext.getAssets().list(
                                "commonResources/i18n");
                        // The first file other than languages.json, in the order the asset listing
                        // returns, supplies the code without its extension ("de.json" gives "de").
                        // That code is not checked against the language list.
                        for(String f : files)
                            if(!f.equals("languages.json")) {
                                resolvedLanguage = f.substring(0, f.lastIndexOf('.'));
                                break;
                            }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else
                    resolvedLanguage = "en";
            }
        }
        return resolvedLanguage;
    }


    public String[] getLanguageCodes() {
        // One code per list entry, in list order.
        String languageCodes[] = new String[languages.length()];

        for(int i = 0; i < languages.length(); i++) {
            languageCodes[i] = languages.optJSONObject(i).t("code");
        }

        return languageCodes;
    }


    /**
     * Reads "commonResources/i18n/<name>.json" as UTF-8 text, and returns null when the asset
     * cannot be opened or read.
     */
    public String readAsset(String name) {

        String jsonString = null;
        try {
            InputStream is = AppHelper.appContext.getAssets().open(
                    "commonResources/i18n/" + name + ".json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            jsonString = new String(buffer, "UTF-8");
        } catch (IOException e) {
        }
        return jsonString;
    }

    public String translate(String s) {
        String translated = null;

        if(translations != null) {
            // When the lookup yields null, s is returned as given, so an untranslated string falls
            // through unchanged.
            Object value = translations.n(s);
            if(value != null)
                translated = value.toString();
            if(translated != null)
                s = translated;
        }
        return s;
    }

    public void setLanguage(String languageCode) {
        // The resolved code, not the requested one, is what gets saved and loaded, so the next
        // start begins from the fallback.
        currentLanguage = resolveLanguage(languageCode);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(AppHelper.appContext);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("preferredLanguage", currentLanguage);
        editor.apply();
        String jsonString = readAsset(currentLanguage);
        // If the file cannot be read, the previous translations table stays in place rather than
        // being cleared.
        if(jsonString != null) {
            try {
                translations = new c_2(new d_2(jsonString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isLanguageAvailable(String code) {
        boolean languageFound = false;

        for(int i = 0; i < languages.length(); i++) {
            c_2 language = languages.optJSONObject(i);
            if(language != null) {
                if(language.t("code").equals(code)) {
                    languageFound = true;
                    break;
                }
            }
        }
        // A listed code still has to have a matching asset file, which is checked next.
        if(!languageFound)
            return false;
        String languageFileName = TextHelper.concat2(code, ".json");
        String fullLanguageFileName = "";

        try {
            String[] files = AppHelper.appContext.getAssets().list(
                    "commonResources/i18n");
            for(String f : files) {
                if(languageFileName.equals(f)) {
                    fullLanguageFileName = "commonResources/i18n/" + languageFileName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // True only when a file named exactly "<code>.json" was found in the listing; a listing
        // failure yields false.
        return !fullLanguageFileName.isEmpty();
    }
}
