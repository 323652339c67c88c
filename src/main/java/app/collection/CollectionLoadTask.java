/*
 * Runnable that builds a Collection from a c_2, country and language on whatever thread runs it,
 * then delivers the result to its callback on the main thread. CollectionStarter starts it on a
 * new Thread.
 */
package app.collection;

import android.os.Handler;
import android.os.Looper;

import com.weltaren.common.data.Collection;

import m.a.c_2;

public final class CollectionLoadTask implements Runnable {
    public final c_2 json;
    public final String country;
    public final String language;
    public final Collection.Callback callback;

    public CollectionLoadTask(c_2 json, String country, String language, Collection.Callback callback) {
        this.json = json;
        this.country = country;
        this.language = language;
        this.callback = callback;
    }

    public void run() {
        // The load runs off the main thread, and only the finished object crosses threads.
        final Collection loadedCollection = Collection.load(json, country, language);
        // Posting to the main looper lets onResult touch views even though run() executes on a
        // worker thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onResult(loadedCollection);
            }
        });
    }
}
