/*
 * Lazily created singleton holding a JSON map of domains and resolving lookups by environment. The
 * constructor loads the version-specific cache file if it parses, otherwise the bundled asset, and
 * then, when remoteUrl is set, posts a DomainRefreshTask to the main thread to fetch a newer copy.
 * getDomain prefers the key suffixed with the current environment and falls back to the plain key.
 */
package app.domains;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import app.analytics.AppHelper;
import it.norrelin.common.utils.IO;
import app.text.TextHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import m.a.c_2;

import org.json.JSONException;

public class DomainConfig {

    public Handler handler;

    public static DomainConfig instance;

    public c_2 json = null;

    /**
     * Must be set before the first getInstance call, since the constructor checks it only once.
     */
    public static String remoteUrl;
    /**
     * Appended to keys in getDomain and compared by isDev; defaults to "Prod".
     */
    public static String environment = "Prod";

    /**
     * The first call runs the constructor, which does the synchronous file or asset load.
     */
    public static DomainConfig getInstance() {
        if (instance == null)
            instance = new DomainConfig();

        return instance;
    }

    public DomainConfig() {
        super();

        handler = new Handler(Looper.getMainLooper());

        try {
            // Prefer the cached domains file, fall back to the bundled asset
            boolean loadedFromCache = false;
            final File cacheFile = getCacheFile();

            if (cacheFile.exists() && cacheFile.isFile()) {
                try {
                    String cachedJson = IO.readFromFile(cacheFile);
                    json = new c_2(cachedJson);
                    loadedFromCache = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (!loadedFromCache) {
                String jsonstring = null;

                try {
                    InputStream is = AppHelper.appContext.getAssets().open("commonResources/backends/domains_android.json");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                    StringBuilder sb = new StringBuilder();
                    String str = null;

                    // readLine drops line breaks, so the lines are joined without separators; in
                    // JSON those breaks are only whitespace between tokens.
                    while((str = reader.readLine()) != null) {
                        sb.append(str);
                    }

                    is.close();

                    jsonstring = sb.toString();

                } catch (FileNotFoundException e) {
                    e.toString();
                } catch (IOException e) {
                    e.toString();
                }

                json = new c_2(jsonstring);
            }

            // Posted rather than run here, so the refresh starts after the constructor and
            // getInstance have returned.
            if (remoteUrl != null)
                handler.post(new DomainRefreshTask(this));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static boolean isDev() {
        return environment.equals("Dev");
    }

    public final File getCacheFile() {
        String version = "";
        try {
            version = AppHelper.appContext.getPackageManager().getPackageInfo(AppHelper.appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The name embeds the app versionName, e.g. version 2.3 gives
        // custom_domains_android-2.3.json, so after an update domains cached by an older version
        // are not read.
        String filename = String.format(TextHelper.concat3("/custom_domains_android-", version, ".json"));

        if (!AppHelper.appContext.getCacheDir().exists() && !AppHelper.appContext.getCacheDir().mkdirs())
            return null;

        File cacheFile = new File(AppHelper.appContext.getCacheDir(), "");

        return new File(cacheFile + filename);
    }

    public String getDomain(String key) {

        c_2 jsonObject = json;
        String value = null;
        String jsonKey = environment;
        Object jsonObjectItem;

        if (jsonObject != null) {
            // Looks up key plus environment first, e.g. "api" with "Dev" reads "apiDev"; when that
            // is absent the plain "api" value is returned as a string, or null.
            value = jsonObject.u(String.format("%s%s", key, jsonKey), null);

            if (value == null) {
                jsonObjectItem = jsonObject.n(key);
                value = jsonObjectItem != null ? jsonObjectItem.toString() : null;
            }
        }

        return value;
    }
}
