/*
 * Fetches a JSON description of available collections, either from a URL or from a bundled asset,
 * and turns it into a list of collection objects for one country and language. The network path
 * writes the response to a file in the app cache dir and parses the copy read back from it; both
 * paths end in readCollections, which parses on a background thread and delivers the result to the
 * OnCollections callback on the main looper. A per-country list replaces the "base" list when
 * present, and each entry's "langOverrides" for the chosen language are merged over its top-level
 * keys.
 */
package com.weltaren.common.data;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import app.analytics.AppHelper;
import it.norrelin.common.utils.IO;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionList {
    private final static String TAG = "CollectionList";

    
    /**
     * Receives the resolved list, or null when nothing could be read or parsed.
     */
    public static abstract class OnCollections {
        public abstract void incomingCollections(ArrayList<JSONObject> collections);
    };
    
    
    /**
     * Retrieves and parses the list of collections
     * @param url the url where to find collections info
     * @param handler the handler to call then we've finished reading everything
     */
    public static void retrieveCollections(String url, final String isoLang, final String isoCountry, final OnCollections handler) {
        // Returns without any request when there is no one to notify.
        if (handler == null) {
            return;
        }
        
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) { // success case
                Log.v(TAG, "Succesfull retrieved collection list");
                // The body is written to the cache file and read back, so the parsed text is
                // exactly what ends up on disk.
                final String collection = response.toString();
                IO.writeToFile(collection, collectionConfigurationPersistenceFile());
                String json = IO.readFromFile(collectionConfigurationPersistenceFile());
                readCollections(json, isoLang, isoCountry, handler);
            }
            
            @Override
            public void onFailure(int i, Header[] headers, Throwable e, JSONObject jsonObject) { 
                super.onFailure(i, headers, e, jsonObject);
                
                Log.v(TAG, "Failure retrieving collection list");
                // A failed request yields a null list; the cache file is not read on this path.
                readCollections(null, isoLang, isoCountry, handler);
            }
        });
    }
    
    // loads the collection list from the bundled asset
    public static void retrieveStaticCollectionsFromAsset(String path, final String isoLang, final String isoCountry, final OnCollections handler) {
        // Reads the fixed asset path on the caller's thread and parses it the same way as a
        // network response.
        String json = IO.readFromAsset(
                AppHelper.appContext, 
                "localResources/collections/collections.json");
        readCollections(json, isoLang, isoCountry, handler);
    }
    
    private static void readCollections(final String collection, final String isoLang, final String isoCountry, final OnCollections handler) {
        if (handler == null) {
            return;
        }
        
        // Null input skips the worker thread and calls the handler with null directly on the
        // caller's thread.
        if (collection != null) {
            (new Thread(new Runnable() {
                public void run() {
                    
                    // Results are posted to the main looper so the handler runs on the UI thread
                    // rather than on this worker.
                    Handler ha = new Handler(Looper.getMainLooper());
                        try {
                            JSONObject collections = new JSONObject(collection);
                            JSONArray base = collections.optJSONArray("base");
                            JSONObject countries = collections.optJSONObject("countries");
                            if (countries != null) {
                                // A country array such as countries.IT replaces base entirely
                                // rather than adding to it; base stays when the country key is
                                // absent.
                                JSONArray myCountry = countries.optJSONArray(isoCountry);
                                if (myCountry != null) {
                                    base = myCountry;
                                }
                            }
                            
                            if (base != null) { // base is mandatory
                                // The result keeps the JSON array order; each entry is a copy with
                                // language overrides applied.
                                final ArrayList<JSONObject> res = new ArrayList<JSONObject>(base.length());
                                for (int i = 0; i < base.length(); ++i) {
                                    res.add(
                                        resolveLanguageOverrides(
                                            base.optJSONObject(i),
                                            isoLang));
                                }
                                ha.post(new Runnable() {
                                    public void run() {
                                        handler.incomingCollections(res);
                                    }
                                });
                            } else { 
                                ha.post(new Runnable() {
                                    public void run() { 
                                        handler.incomingCollections(null); 
                                    } 
                                });
                                return;
                            }
                        } catch (Exception e) {
                            ha.post(new Runnable() {
                                public void run() { 
                                    handler.incomingCollections(null); 
                                } 
                            });
                        }
                    
                }
            })).start();
        } else {
            handler.incomingCollections(null);
        }
    }
    
    /**
     * Copies input by reparsing its text so the caller's object is untouched, then puts every key
     * under langOverrides[lang] onto the copy, replacing same-named keys. For
     * {"title":"A","langOverrides":{"de":{"title":"B"}}} with lang de the result has title B and
     * still contains langOverrides. If the copy cannot be made the original input is returned.
     */
    private static JSONObject resolveLanguageOverrides(JSONObject input, String lang) {
        JSONObject langOverrides = input.optJSONObject("langOverrides");
        JSONObject object;
        try {
            object = new JSONObject(input.toString());
            if (langOverrides == null) {
                return object;
            }
            JSONObject myLang = langOverrides.optJSONObject(lang);
            if (myLang != null) {
                Iterator<String> keys = myLang.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    try {
                        object.put(k, myLang.opt(k));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return input;
        }
        return object;
    }
    
    /**
     * Fixed cache file for the downloaded list; null when the cache dir cannot be created.
     */
    public static File collectionConfigurationPersistenceFile() {
        String fileName = String.format("/custom_collection_android.json");
        return getCacheFileForPath(fileName);
    }
    
    private static File getCacheFileForPath(String relativePath) {
        if (!AppHelper.appContext.getCacheDir().exists() && !AppHelper.appContext.getCacheDir().mkdirs()) {
            return null; // error creating cache dir
        }

        // Joins the cache dir path and relativePath by plain concatenation, so relativePath must
        // begin with a separator.
        return new File(new File(AppHelper.appContext.getCacheDir(), "") + relativePath);
    }
}
