/*
 * Loads label translations from JSON assets under localResources/i18n and serves them through a
 * lazily created singleton. The constructor reads languages.json, an array of objects with "code"
 * and "name", into _languages. It takes the saved "preferredLanguage" preference, or the device
 * language, and passes it to setLanguage. setLanguage resolves it with findBestLanguage, saves the
 * result back to the preference and loads "<code>.json" into _labels, which localize then reads.
 */
package it.norrelin.common.localization;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.util.Log;

import app.analytics.AppHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Localization {

    /**
     * When true, findBestLanguage falls back to "en" or to any translation file instead of
     * returning null.
     */
    public static boolean fallback = true;
    private static Localization instance;
    /**
     * Translations of the current language; stays null until setLanguage parses a file.
     */
    private JSONObject _labels;
    private String _language;
    private JSONArray _languages = null;

    protected Localization() {
        try {
            String json = loadJSON("languages");
            this._languages = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Context context = AppHelper.appContext;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String prefLang = settings.getString("preferredLanguage", null);
        String lang = null;
        if (prefLang == null) {
            Log.v("Localization", "First app launch, no Language preference");
            lang = Locale.getDefault().getLanguage();
            lang = findBestLanguage(lang);
        } else {
            Log.v("Localization", "Using language preference: " + prefLang);
            lang = prefLang;
        }
        
        // Null means nothing usable was found while fallback was off, so _labels stays null and
        // localize returns its input.
        if (lang != null) {
            setLanguage(lang);
        }
            
    }

    /**
     * Created lazily on first call. The constructor reads assets and preferences, so
     * AppHelper.appContext must already be set.
     */
    public static Localization get() {
        if (instance == null) {
            instance = new Localization();
        }
        return instance;
    }

    /**
     * With no labels loaded, or no entry for the key, the label itself is returned, e.g. "OK"
     * stays "OK".
     */
    public String localize(String label) {
        String s = label;

        if (this._labels != null) {
            Log.v("Localization", "Localizing: " + label);
            s = this._labels.optString(label, null);
            if (s == null)
                s = label;
        }

        return s;
    }

    /**
     * A language counts as supported only when it is listed in languages.json and its file is also
     * present among the assets.
     */
    protected boolean supportedLanguage(String lang) {
        return this.exists(lang) && !this.pathForLanguage(lang).isEmpty();
    }

    /**
     * Returns the empty string when the file is absent or the folder cannot be listed;
     * supportedLanguage only tests for emptiness.
     */
    String pathForLanguage(String lang) {
        String path = "";
        String filename = lang + ".json";

        try {
            AssetManager am = AppHelper.appContext.getAssets();
            String[] files = am.list("localResources/i18n");

            for (String file : files) {
                if (filename.equals(file)) {
                    path = "localResources/i18n/" + filename;
                    return path;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.v("Localization", "Language " + lang + " not found");
        return path;
    }

    boolean exists(String lang) {
        for (int i = 0; i < this._languages.length(); i++) {
        	JSONObject language = this._languages.optJSONObject(i);
        	if (language != null) {
        		String l = language.optString("code");
        		if (l.equals(lang))
        			return true;
        	}
        }
        
        return false;
    }

    /**
     * Reads a whole asset as UTF-8, e.g. "en" reads en.json and "languages" reads the list;
     * returns null if it cannot be opened or read.
     */
    public String loadJSON(String file) {
        String json = null;
        
        try {
            InputStream is = AppHelper.appContext.getAssets().open("localResources/i18n/" + file + ".json");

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

    /**
     * Saving the resolved code makes later launches take the preference branch of the constructor.
     * If the file is missing or invalid, the previous _labels stay in place.
     */
    public void setLanguage(String language) {
        String lang = findBestLanguage(language);
        Log.v("Localization", "Best Language for " + language + " is " + lang);
        this._language = lang;
        // save language pref
        Context context = AppHelper.appContext;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("preferredLanguage", lang);
		editor.commit();
        String json = loadJSON(lang);
        if (json != null) {
            try {
                this._labels = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getLanguage() {
        return this._language;
    }

    /**
     * Tries the code itself, then its part before the first "-" (so "pt-BR" becomes "pt"), then
     * "en", then the first asset file other than languages.json with its extension cut off. That
     * last step does not consult languages.json. It returns null when fallback is false and the
     * first two steps fail, or when no file is found.
     */
    protected String findBestLanguage(String lang) {
        String bestLang = null;

        if (!this.supportedLanguage(lang)) {
            String[] langs = lang.split("-");
            if (langs.length > 0)
                lang = langs[0];

            if (!this.supportedLanguage(lang)) {
                if (!this.fallback)
                    return bestLang;

                if (this.supportedLanguage("en")) {
                    lang = "en";
                } else {
                    AssetManager m;
                    try {
                        m = AppHelper.appContext.getAssets();
                        String[] files = m.list("localResources/i18n");

                        for (String file : files) {
                            if (file.equals("languages.json")) // skip the language list file
                                continue;
                            lang = file.substring(0, file.lastIndexOf('.'));
                            return lang;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return bestLang;
                }
            }
        }

        bestLang = lang;

        return bestLang;
    }

    /**
     * Returns "" when no entry has this code.
     */
    public String commonNameForISOCode(String code) {
        for (int i = 0; i < this._languages.length(); i++) {
        	JSONObject language = this._languages.optJSONObject(i);
        	if (language != null) {
        		String l = language.optString("code");
        		if (l.equals(code))
        			return language.optString("name");
        	}
        }
        
        return "";
    }

    /**
     * Codes come in languages.json order, so this array and languagesCommonName line up index by
     * index.
     */
    public String[] languages() {
        String[] langs = new String[this._languages.length()];

        for (int i = 0; i < this._languages.length(); i++) {
        	langs[i] = this._languages.optJSONObject(i).optString("code");
        }
        
        return langs;
    }
    
    public String[] languagesCommonName() {
        String[] langs = new String[this._languages.length()];

        for (int i = 0; i < this._languages.length(); i++) {
        	langs[i] = this._languages.optJSONObject(i).optString("name");
        }
        
        return langs;
    }
    
}
