/*
 * Runnable that, given a callback, starts a new thread running CollectionLoadTask with the stored
 * c_2, country and language; the result arrives on the main thread.
 */
package app.collection;

import com.weltaren.common.data.Collection;

import m.a.c_2;

public class CollectionStarter implements Runnable {

    public final CollectionDownloader downloader;
    public final c_2 json;
    public final String country;
    public final String language;
    public final Collection.Callback callback;

    public CollectionStarter(CollectionDownloader downloader, c_2 json, String country, String language, Collection.Callback callback) {
        this.downloader = downloader;
        this.json = json;
        this.country = country;
        this.language = language;
        this.callback = callback;
    }

    public void run() {
        // With a null callback no thread starts, because nobody would receive the loaded
        // collection.
        if (this.callback != null) {
            new Thread(new CollectionLoadTask(this.json, this.country, this.language, this.callback)).start();
        }
    }
}
