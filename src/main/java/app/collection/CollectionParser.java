/*
 * Runnable that turns a JSON text into a list of collection entries for one country and language,
 * meant to run on a worker thread started by CollectionRepository.loadCollection. It picks the
 * country's list if the root has one, otherwise the base list, copies each entry and merges in
 * that entry's overrides for the language. Every outcome, whether a list or null, is posted to the
 * main thread through one onListLoaded call.
 */
package app.collection;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;

import m.a.c_2;

import org.json.JSONException;

public final class CollectionParser implements Runnable {

    public final String json;
    public final String country;
    public final String language;
    public final CollectionRepository.CollectionListCallback callback;

    public CollectionParser(String json, String country, String language, CollectionRepository.CollectionListCallback callback) {
        this.json = json;
        this.country = country;
        this.language = language;
        this.callback = callback;
    }

    public void run() {
        final Handler handler = new Handler(Looper.getMainLooper());
        try {
            c_2 root = new c_2(json);
            // Example: root {"base":[A,B],"countries":{"IT":[C]}} with country "IT" yields [C];
            // with country "FR", or with no "countries" key, it yields [A,B].
            m.a.a collectionList = root.optJSONArray("base");
            c_2 countryLists = root.optJSONObject("countries");
            // a country-specific list replaces the base list when present
            if (countryLists != null) {
                m.a.a countryList = countryLists.optJSONArray(country);
                if (countryList != null) {
                    collectionList = countryList;
                }
            }
            // Neither a base list nor a country list: the code below posts null instead of an
            // empty list.
            if (collectionList != null) {
                final ArrayList<c_2> collections = new ArrayList<>(collectionList.length());
                for (int i = 0; i < collectionList.length(); i++) {
                    c_2 collection = collectionList.optJSONObject(i);
                    String lang = language;
                    // The override map is read from the original entry before the copy replaces
                    // it; the copy still carries the same "langOverrides" key.
                    c_2 languageOverrides = collection.optJSONObject("langOverrides");
                    try {
                        // apply the language overrides to a copy of the entry
                        collection = new c_2(collection.toString());
                        if (languageOverrides != null) {
                            // Example: entry {"title":"X","langOverrides":{"it":{"title":"Y"}}}
                            // with language "it" gives a copy with title "Y"; any other language
                            // keeps "X".
                            c_2 overrides = languageOverrides.optJSONObject(lang);
                            if (overrides != null) {
                                Iterator iterator = overrides.keys();
                                while (iterator.hasNext()) {
                                    String key = (String) iterator.next();
                                    try {
                                        collection.put(key, overrides.n(key));
                                    } catch (JSONException e) {
                                        // A key that fails to copy is skipped, and the remaining
                                        // keys are still applied.
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // If the copy or the override lookup throws, the entry is still added,
                        // holding whatever state collection had reached.
                        e.printStackTrace();
                    }
                    collections.add(collection);
                }
                // The list is built on the worker thread and only handed over on the main thread.
                handler.post(new Runnable() {
                    public void run() {
                        callback.onListLoaded(collections);
                    }
                });
                // Returning here keeps the null post below from also firing after a list was
                // delivered.
                return;
            }
            handler.post(new Runnable() {
                public void run() {
                    callback.onListLoaded(null);
                }
            });
        } catch (Exception e) {
            handler.post(new Runnable() {
                public void run() {
                    callback.onListLoaded(null);
                }
            });
        }
    }
}
