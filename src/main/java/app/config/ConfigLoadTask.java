/*
 * Parses a custom-options JSON document on a worker thread and reduces it to one options object:
 * the "base" object, overlaid with the entry for the given country from "countries" and then with
 * base's "langOverrides" entry for the language. The merged object is stored in the shared
 * CustomOptions.instance and handed to the callback on the main thread. A missing base or any
 * exception during parsing yields onLoaded(null) instead.
 */
package app.config;

import android.os.Handler;
import android.os.Looper;

import m.a.c_2;

public final class ConfigLoadTask implements Runnable {

    public final String json;
    public final String country;
    public final String language;
    public final CustomOptions.Callback callback;

    public ConfigLoadTask(String json, String country, String language, CustomOptions.Callback callback) {
        this.json = json;
        this.country = country;
        this.language = language;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Results are posted to the main looper, so the callback runs on the main thread whichever
        // thread runs this task.
        Handler handler = new Handler(Looper.getMainLooper());

        try {
            final c_2 config = new c_2(json);
            final c_2 base = config.optJSONObject("base");
            final c_2 countries = config.optJSONObject("countries");

            c_2 country_ = null;

            if (countries != null)
                country_ = countries.optJSONObject(country);

            // Country values are copied into base in place, replacing same-named keys, so base
            // itself becomes the merged result.
            if (country_ != null)
                CustomOptions.mergeInto(country_, base);

            if (base != null) {
                String key = language;
                // Read after the country merge, so a country entry with its own langOverrides
                // replaces base's before the language lookup.
                c_2 langOverrides = base.optJSONObject("langOverrides");
                c_2 languageOverrideObject = null;

                if (langOverrides != null)
                    languageOverrideObject = langOverrides.optJSONObject(key);

                if (languageOverrideObject != null)
                    CustomOptions.mergeInto(languageOverrideObject, base);

                // The singleton is created and assigned here on the worker thread.
                if (CustomOptions.instance == null)
                    CustomOptions.instance = new CustomOptions();

                CustomOptions.instance.json = base;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(base);
                    }
                });

                // Returning here means the null callback below fires only when base is absent.
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onLoaded(null);
                }
            });
        } catch (Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onLoaded(null);
                }
            });
        }
    }
}
