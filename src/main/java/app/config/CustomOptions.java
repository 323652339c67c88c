/*
 * Holds the merged custom options in a shared singleton and starts their loading: loadAsync hands
 * raw JSON to a ConfigLoadTask on a new thread, which merges objects with mergeInto and sets
 * instance.json before calling back. getCacheFile names the file in the app cache directory where
 * a downloaded copy is kept.
 */
package app.config;

import app.analytics.AppHelper;

import java.io.File;
import java.util.Iterator;

import m.a.c_2;

import org.json.JSONException;

public class CustomOptions {

    public c_2 json = null;

    public static CustomOptions instance;

    public abstract static class Callback {
        public abstract void onLoaded(c_2 json);
    }

    public static File getCacheFile() {
        String filename = String.format("/custom_option_android.json");

        // Returns null when the cache directory is missing and cannot be created, so callers
        // receive no file in that case.
        if (!AppHelper.appContext.getCacheDir().exists() && !AppHelper.appContext.getCacheDir().mkdirs())
            return null;

        File cacheFile = new File(AppHelper.appContext.getCacheDir(), "");

        return new File(cacheFile + filename);
    }

    /**
     * A null callback makes this a no-op; null json reports onLoaded(null) at once on the calling
     * thread, while non-null json is parsed on a new thread.
     */
    public static void loadAsync(String json, String language, String country, Callback callback) {
        if(callback != null) {
            if (json != null)
                new Thread(new ConfigLoadTask(json, country, language, callback)).start();
            else
                callback.onLoaded(null);
        }
    }

    // Copies every key of first into second, replacing values already there
    public static void mergeInto(c_2 first, c_2 second) {
        Iterator<String> iterator = first.keys();

        while (iterator.hasNext()) {
            String key = iterator.next();

            try {
                // A key whose put fails is logged and skipped, and the remaining keys still merge.
                second.put(key, first.a(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
