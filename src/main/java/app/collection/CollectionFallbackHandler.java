/*
 * Response handler that fills a collection list from a fresh response or from nothing. The x
 * override hands null to CollectionRepository.loadCollection, so the callback receives a null
 * list. The z override writes the received c_2 to the cache file and then parses that file's text.
 */
package app.collection;

import d.g.a.a.m_2;

import it.norrelin.common.utils.IO;

import m.a.c_2;

import org.apache.http.Header;

public final class CollectionFallbackHandler extends m_2 {

    public final String language;
    public final String country;
    public final CollectionRepository.CollectionListCallback callback;

    public CollectionFallbackHandler(String language, String country, CollectionRepository.CollectionListCallback callback) {
        this.language = language;
        this.country = country;
        this.callback = callback;
    }

    @Override
    public void x(int statusCode, Header[] headers, Throwable throwable, c_2 json) {
        // Passing null json makes loadCollection call onListLoaded(null) at once on this thread.
        CollectionRepository.loadCollection(null, language, country, callback);
    }

    @Override
    public void z(int statusCode, Header[] headers, c_2 json) {
        IO.writeToFile(json.toString(), CollectionRepository.getCacheFile());
        // Reading the file back means the parser works on exactly the text that was stored, the
        // same text later loads would read.
        CollectionRepository.loadCollection(IO.readFromFile(CollectionRepository.getCacheFile()), language, country, callback);
    }
}
