/*
 * Holds the store catalogue per country and language and answers questions about a locale's store:
 * its app code, URLs, ranking flag and country list. The catalogue is an array of store entries
 * cached as a file in the app cache directory. parseStores indexes it into storesByCountry, either
 * in the constructor or on a StoresFileLoader thread started by fetchStores. Lookups try the
 * country-language key, then the country key, and then the worldwide "XX" entry for countries
 * whose saved availability is true. That availability lives in shared preferences and is written
 * by fetchStores and InternationalAvailabilityRequest.
 */
package app.stores;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.analytics.AppHelper;
import app.country.Countries;
import app.i18n.LanguageManager;
import app.network.ApiClient;
import it.norrelin.common.utils.IO;

import d.g.a.a.m_2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.http.Header;
import org.json.JSONException;

public class StoreAvailabilityCache {

    /**
     * Keys are lowercase, either a country code ("it") mapped to the whole store entry or
     * "country-language" ("it-en") mapped to that language's sub-entry. The same map object is
     * handed to StoresCallback listeners, and it is cleared and refilled on every parse.
     */
    public final Map<String, m.a.c_2> storesByCountry = new HashMap<String, m.a.c_2>();
    public static StoreAvailabilityCache instance;
    /**
     * Config strings from updateAppCode, keyed "cc-ll" in lower case; only putOverride writes
     * here.
     */
    public m.a.c_2 overrides = new m.a.c_2();

    /**
     * The first call builds the instance, which reads and parses the cache file on the calling
     * thread.
     */
    public static StoreAvailabilityCache getInstance() {
        if (instance == null) {
            instance = new StoreAvailabilityCache();
        }
        return instance;
    }

    public StoreAvailabilityCache() {
        // Parsing the file left by an earlier fetch lets lookups work before any new download
        // finishes.
        String stores = IO.readFromFile(getCacheFile());
        if (stores != null) {
            parseStores(stores);
        }
    }

    public static File getCacheFile() {
        String relativePath = String.format("/custom_stores_android.json");
        // The cache directory is created if missing; when it neither exists nor can be made, null
        // is returned.
        if ((AppHelper.appContext.getCacheDir().exists() || AppHelper.appContext.getCacheDir().mkdirs())) {
            String filePath = AppHelper.appContext.getCacheDir() + "" + relativePath;
            File file = new File(filePath);
            return file;
        } else {
            return null;
        }
    }

    /**
     * The callback gets the map only after availability for the selected country is settled, or
     * null when there is no local store and no worldwide store with an app code. It is never
     * called when that country or the current language is null.
     */
    public void fetchStores(String host, final StoresCallback callback) {
        // The onFailure, w and x handlers call loadStoresAsync with null text, so the callback
        // gets null at once. Only y caches the response and goes on to the availability check.
        new app.network.PerRequestContextHttpClient().get(null, host, null, new m_2() {
            @Override
            public void onFailure(int responseCode, Header[] headers, String responseString, Throwable error) {
                StoreAvailabilityCache.loadStoresAsync(StoreAvailabilityCache.this, null, callback);
            }

            @Override
            public void w(int responseCode, Header[] headers, Throwable error, m.a.a response) {
                StoreAvailabilityCache.loadStoresAsync(StoreAvailabilityCache.this, null, callback);
            }

            @Override
            public void x(int responseCode, Header[] headers, Throwable error, m.a.c_2 response) {
                StoreAvailabilityCache.loadStoresAsync(StoreAvailabilityCache.this, null, callback);
            }

            @Override
            public void y(int responseCode, Header[] headers, m.a.a response) {
                String JSONStores = response.toString();
                // The response is written to the cache file and read back, so the next constructor
                // run starts from this same catalogue.
                IO.writeToFile(JSONStores, getCacheFile());

                final String stores = IO.readFromFile(getCacheFile());
                // The parsed map reaches the caller only after the availability decision below,
                // through availabilityCallback.
                StoreAvailabilityCache.loadStoresAsync(StoreAvailabilityCache.this, stores, new StoresCallback() {
                    @Override
                    public void onLoaded(final Map<String, m.a.c_2> stores) {
                        StoreAvailabilityCache cache = StoreAvailabilityCache.this;
                        BooleanCallback availabilityCallback = new BooleanCallback() {

                            @Override
                            public void onResult(Boolean available) {
                                // An unavailable result gives the caller null instead of the map.
                                if (!available) {
                                    if (callback != null) {
                                        callback.onLoaded(null);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onLoaded(stores);
                                    }
                                }

                            }
                        };
                        // Read when parsing finishes rather than when the fetch started, so a
                        // change of country or language in between is honoured.
                        String country = Countries.getInstance().selectedCountry;
                        String languageCode = LanguageManager.getInstance().currentLanguage;
                        if (country != null && languageCode != null) {
                            // A country with its own entry is available at once, and nothing is
                            // saved for it.
                            if (cache.findStoreEntry(country, languageCode) != null) {
                                availabilityCallback.onResult(Boolean.TRUE);
                            } else {
                                // No local store: check the worldwide ("XX") store entry
                                m.a.c_2 store = cache.findStoreEntry("XX", languageCode);
                                if (store != null) {
                                    m.a.c_2 login = store.optJSONObject("login");
                                    if (login != null) {
                                        // A worldwide entry whose login type matches is accepted
                                        // without a network request. The country is saved as
                                        // available, so findStoreForLocale will later fall back to
                                        // "XX" for it.
                                        Object t = login.n("type");
                                        String type = t != null ? t.toString() : "";
                                        if (type.equalsIgnoreCase("gigya")) {
                                            Boolean available = Boolean.TRUE;
                                            cache.saveAvailability(country, available);
                                            availabilityCallback.onResult(available);
                                            return;
                                        }
                                    }
                                }
                                String appCode = null;
                                if (store != null) {
                                    appCode = store.t("appcode");
                                }

                                // Without an app code no request is made, and the store
                                // counts as unavailable.
                                if (appCode != null && appCode.length() != 0) {
                                    // InternationalAvailabilityRequest loads this config, then
                                    // asks the server about the country and saves the answer
                                    // before calling back.
                                    ApiClient.getInstance().loadConfig(appCode, new InternationalAvailabilityRequest(cache, country, availabilityCallback));
                                } else {
                                    availabilityCallback.onResult(Boolean.FALSE);
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * The cache must not be null. With null text the callback runs synchronously on the calling
     * thread with null; otherwise parsing moves to a new StoresFileLoader thread and the callback
     * runs later on the main thread.
     */
    public static void loadStoresAsync(StoreAvailabilityCache cache, final String filePath, final StoresCallback callback) {
        Objects.requireNonNull(cache);
        if (filePath != null) {
            new StoresFileLoader(cache, filePath, callback).start();
        } else {
            if (callback != null) {
                callback.onLoaded(null);
            }
        }
    }

    public final void parseStores(String filePath) {
        try {
            // Cleared first and filled in place, so an exception part-way through is swallowed and
            // leaves only the entries read before it.
            storesByCountry.clear();
            m.a.a stores = new m.a.a(new m.a.d_2(filePath));
            for (int i = 0; i < stores.length(); i++) {
                m.a.c_2 store = stores.getJSONObject(i);
                m.a.a countries = store.optJSONArray("countries");
                for (int j = 0; j < countries.length(); j++) {
                    String countryCode = countries.g(j);
                    // A country listed by several stores keeps the last one, since later puts
                    // overwrite earlier keys.
                    storesByCountry.put(countryCode.toLowerCase(), store);
                    m.a.c_2 languages = store.optJSONObject("languages");
                    if (languages != null) {
                        m.a.a languageCodes = languages.names();
                        for (int k = 0; k < languageCodes.length(); k++) {
                            String languageCode = languageCodes.g(k);
                            // Built from the raw codes and then lowercased, so "DE" with "EN"
                            // gives "de-en". The entry itself is fetched under the language
                            // code as it appears in the JSON.
                            String key = String.format("%s-%s", countries.get(j), languageCodes.get(k)).toLowerCase();
                            storesByCountry.put(key, languages.getJSONObject(languageCode));
                        }
                    }
                }
            }
        } catch (Exception x) {
            String msg = "Exception during parsing stores JSON file " + x;
        }
    }

    public final void saveAvailability(String country, Boolean available) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppHelper.appContext);
        // Read-modify-write of one string holding every country's flag, starting from "{}" when
        // nothing is stored. If the stored text cannot be parsed, nothing is saved.
        String stringObject = preferences.getString("InternationaStoreViewAvailability", "{}");
        try {
            m.a.c_2 jsonObject = new m.a.c_2(stringObject);
            // The country is stored exactly as passed, so findStoreForLocale must be asked with
            // the same case to see it.
            jsonObject.put(country, available);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("InternationaStoreViewAvailability", jsonObject.toString());
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to the worldwide entry only when the country has no entry of its own and its
     * saved flag is true. For example, with {"fr":true} saved and no "fr" entry, ("fr","en")
     * resolves through "xx-en" and then "xx". An empty map always gives null.
     */
    public m.a.c_2 findStoreForLocale(String country, String languageCode) {
        if (storesByCountry != null && !storesByCountry.isEmpty()) {
            m.a.c_2 store = findStoreEntry(country, languageCode);
            if (store == null) {
                String stringObject = PreferenceManager.getDefaultSharedPreferences(AppHelper.appContext)
                        .getString("InternationaStoreViewAvailability", "{}");
                boolean worldwide;
                try {
                    worldwide = new m.a.c_2(stringObject).optBoolean(country, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    worldwide = false;
                }
                // Countries stored as available fall back to the worldwide ("XX") store
                if (worldwide) {
                    store = findStoreEntry("XX", languageCode);
                }
            }
            return store;
        }
        return null;
    }

    /**
     * Returns null when no store resolves for the locale.
     */
    public String getAppCode(String countryCode, String languageCode) {
        m.a.c_2 store = findStoreForLocale(countryCode, languageCode);
        if (store != null) {
            return store.t("appcode");
        }
        return null;
    }

    public void putOverride(String countryCode, String languageCode, String value) {
        try {
            // Both codes are lowercased, so ("IT","EN") is stored under "it-en".
            String key = String.format("%s-%s",countryCode.toLowerCase(), languageCode.toLowerCase());
            overrides.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the store session for the app code of this country and language, and keeps the config
     * the store answers under the "cc-ll" key of overrides (see putOverride), where the order
     * review reads the store's currency. Without an app code nothing is requested.
     */
    public void updateAppCode(final String countryCode, final String languageCode) {
        String appCode = getAppCode(countryCode, languageCode);
        if (appCode != null && appCode.length() != 0) {
            ApiClient.getInstance().loadConfig(appCode, new ApiClient.Callback() {
                @Override
                public void onSuccess(String config) {
                    // A null config leaves any earlier override for this locale in place.
                    if (config != null) {
                        putOverride(countryCode, languageCode, config);
                    }
                }

                @Override
                public void onError(String message) {
                    // The caller ignores failures; the previous config stays.
                }
            });
        }
    }

    // A store listed only for the worldwide code "XX" reports an empty country list
    public m.a.a getCountries(String countryCode, String languageCode) {
        m.a.c_2 store = findStoreForLocale(countryCode, languageCode);
        if (store != null) {
            m.a.a countries = store.optJSONArray("countries");
            // Only a one-element list equal to "XX" in any case is emptied; ["XX","IT"] is
            // returned unchanged.
            if (countries != null && countries.length() == 1) {
                Object temp = countries.opt(0);
                String first = (temp != null) ? temp.toString() : "";
                if (first.equalsIgnoreCase("XX")) {
                    countries = new m.a.a();
                }
            }
            return countries;
        }
        return null;
    }

    /**
     * Lookup without the worldwide fallback or saved availability.
     */
    public m.a.c_2 findStoreEntry(String country, String languageCode) {
        if (storesByCountry != null && !storesByCountry.isEmpty()) {
            // ("IT","en") tries "it-en" first. A miss falls through to the country key, which
            // needs a non-null country.
            m.a.c_2 store = storesByCountry.get(String.format("%s-%s", country, languageCode).toLowerCase());
            if (store != null) {
                return store;
            }
            // A country entry serves every language that has no sub-entry of its own.
            store = storesByCountry.get(country.toLowerCase());
            if (store != null) {
                return store;
            }
        }
        return null;
    }

    // Looks up the app code but always reports false
    public boolean hasOnlineAppCode(String countryCode, String languageCode) {
        String appCode = getAppCode(countryCode, languageCode);
        if (appCode != null && appCode.length() != 0) {
        }
        return false;
    }

    /**
     * True only for a non-empty URL under "alternative_web_store_online".
     */
    public Boolean hasOnlineStore(String countryCode, String languageCode) {
        String url = getOnlineStoreUrl(countryCode, languageCode);
        return !(url == null || url.length() == 0);
    }

    // Looks up the app code but always reports false
    public boolean hasUnusedAppCode(String countryCode, String languageCode) {
        String appCode = getAppCode(countryCode, languageCode);
        if (appCode != null && appCode.length() != 0) {
        }
        return false;
    }

    public Boolean hasMissingStickersWeb(String countryCode, String languageCode) {
        String url = getMissingStickersUrl(countryCode, languageCode);
        return !(url == null || url.length() == 0);
    }

    public boolean hasRanking(String countryCode, String languageCode) {
        m.a.c_2 store = findStoreForLocale(countryCode, languageCode);
        if (store != null) {
            // A missing "has_ranking" counts as 1, so ranking is on unless the entry sets another
            // value; an unresolved store gives false.
            return store.optInt("has_ranking", 1) == 1;
        }
        return false;
    }

    public String getStoreUrl(String countryCode, String languageCode) {
        m.a.c_2 store = findStoreForLocale(countryCode, languageCode);
        if (store != null) {
            String storeUrl = store.t("store_url");
            // An empty store URL is treated like a missing one and yields null.
            if (storeUrl != null && !storeUrl.isEmpty()) {
                return storeUrl;
            }
        }
        return null;
    }

    public String getMissingStickersUrl(String countryCode, String languageCode) {
        return getUrl("alternative_web_missing_stickers", countryCode, languageCode);
    }

    public String getOnlineStoreUrl(String countryCode, String languageCode) {
        return getUrl("alternative_web_store_online", countryCode, languageCode);
    }

    /**
     * Looks the key up inside the entry's "urls" object and returns the value as a string, or null
     * when the store, the object or the key is absent.
     */
    public String getUrl(String key, String countryCode, String languageCode) {
        m.a.c_2 store = findStoreForLocale(countryCode, languageCode);
        if (store != null) {
            m.a.c_2 urls = store.optJSONObject("urls");
            if (urls != null) {
                Object url = urls.n(key);
                if (url != null) {
                    return url.toString();
                }
            }
        }
        return null;
    }

    /**
     * Receives the live storesByCountry map, or null on failure or unavailability.
     */
    public static abstract class StoresCallback {
        public abstract void onLoaded(Map<String, m.a.c_2> stores);
    }

    public static abstract class BooleanCallback {
        public abstract void onResult(Boolean condition);
    }
}
