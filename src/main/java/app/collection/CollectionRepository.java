/*
 * Static entry points for the collection list. loadCollection parses a JSON text on a new thread
 * through CollectionParser, getCacheFile names the file where CollectionFallbackHandler stores the
 * downloaded list, and findCollection looks up one entry by its panini_id in cachedCollections.
 * The two callback types carry the results.
 */
package app.collection;

import com.weltaren.common.data.Collection;

import java.io.File;
import java.util.ArrayList;

import app.country.Countries;
import app.analytics.AppHelper;
import app.i18n.LanguageManager;

import m.a.c_2;

public class CollectionRepository {

    /**
     * findCollection searches only this list; while it is null every lookup reports null.
     */
    public static ArrayList<c_2> cachedCollections = null;

    /**
     * A null callback does nothing. A null json reports null synchronously on the caller's thread,
     * while real text is parsed on a new thread and reported on the main thread.
     */
    public static void loadCollection(String json, String language, String country, final CollectionListCallback callback) {
        if (callback != null) {
            if (json != null) {
                new Thread(new CollectionParser(json, country, language, callback)).start();
            } else {
                callback.onListLoaded(null);
            }
        }
    }

    public static File getCacheFile() {
        File file;
        String fileName = String.format("/custom_collection_android.json");
        File cacheDir = AppHelper.appContext.getCacheDir();
        // Returns null when the cache directory is missing and cannot be created, so callers may
        // receive null.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            file = null;
        } else {
            // The File's string form plus the leading slash of fileName gives
            // <cacheDir>/custom_collection_android.json.
            file = new File(new File(AppHelper.appContext.getCacheDir(), "") + fileName);
        }
        return file;
    }

    /**
     * Scans cachedCollections in order and loads the first entry whose panini_id equals the given
     * id, using the currently selected country and language; Collection.load runs synchronously on
     * the caller's thread. A null id, no cache or no match all end in onLoaded(null).
     */
    public static void findCollection(String paniniId, CollectionCallback callback) {
        if (paniniId != null) {
            ArrayList<c_2> collections = cachedCollections;
            if (collections != null) {
                for (int i = 0; i < collections.size(); i++) {
                    c_2 collection = collections.get(i);
                    if (collection != null) {
                        String id = collection.t("panini_id");
                        if (id != null && id.equals(paniniId)) {
                            callback.onLoaded(Collection.load(collection, Countries.getInstance().selectedCountry, LanguageManager.getInstance().currentLanguage));
                            // Returning here ensures the callback fires only once, for the first
                            // match.
                            return;
                        }
                    }
                }
            }
        }
        callback.onLoaded(null);
    }

    public abstract static class CollectionCallback {
        public abstract void onLoaded(Collection collection);
    }

    public abstract static class CollectionListCallback {
        public abstract void onListLoaded(ArrayList<c_2> collections);
    }
}
