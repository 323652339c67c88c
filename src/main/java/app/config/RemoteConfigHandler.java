/*
 * Response handler for the remote custom-options request; both outcomes complete through
 * CustomOptions.loadAsync with the same language, country and callback.
 */
package app.config;

import it.norrelin.common.utils.IO;

import d.g.a.a.m_2;

import m.a.c_2;

import org.apache.http.Header;

public final class RemoteConfigHandler extends m_2 {

    public final String language;
    public final String country;
    public final CustomOptions.Callback callback;

    public RemoteConfigHandler(String language, String country, CustomOptions.Callback callback) {
        super();
        this.language = language;
        this.country = country;
        this.callback = callback;
    }

    @Override
    public void x(int statusCode, Header[] headers, Throwable throwable, c_2 response) {
        // Nothing is parsed on failure; loadAsync with null json reports onLoaded(null) straight
        // away.
        CustomOptions.loadAsync(null, language, country, callback);
    }

    @Override
    public void z(int statusCode, Header[] headers, c_2 jsonResponse) {
        // The response is written to the cache file and then read back, so the options are loaded
        // from the cached copy.
        IO.writeToFile(jsonResponse.toString(), CustomOptions.getCacheFile());
        CustomOptions.loadAsync(IO.readFromFile(CustomOptions.getCacheFile()), language, country, callback);
    }
}
