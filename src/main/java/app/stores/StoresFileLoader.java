/*
 * Parses store data on a background thread and delivers the result to a StoresCallback on the main
 * thread. run passes filePath, which holds the text read from the cache file in fetchStores, to
 * the cache's parseStores, which fills the cache's storesByCountry map. It then posts the callback
 * through a Handler on the main Looper with that map, or with null if an exception escapes.
 */
package app.stores;

import android.os.Handler;
import android.os.Looper;

public class StoresFileLoader extends Thread {

    public final String filePath;
    public final StoreAvailabilityCache.StoresCallback callback;
    public final StoreAvailabilityCache cache;

    public StoresFileLoader(StoreAvailabilityCache cache, String filePath, StoreAvailabilityCache.StoresCallback callback) {
        this.cache = cache;
        this.filePath = filePath;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Bound to the main Looper so onLoaded runs on the UI thread even though parsing runs on
        // this worker thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        try {
            cache.parseStores(filePath);
            if (cache.storesByCountry != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // The callback gets the cache's own map, which a later parse clears
                            // and refills in place.
                            callback.onLoaded(cache.storesByCountry);
                        }
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLoaded(null);
                        }
                    }
                });
            }
        } catch (Exception x) {
            String msg = "Exception during parsing stores JSON file " + x;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onLoaded(null);
                    }
                }
            });
        }
    }
}
