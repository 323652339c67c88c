/*
 * Runnable posted by DomainConfig that requests DomainConfig.remoteUrl and, on a successful
 * non-null JSON response, writes it to the versioned cache file and replaces the owner's in-memory
 * domains.
 */
package app.domains;

import it.norrelin.common.utils.IO;

import app.network.PerRequestContextHttpClient;
import d.g.a.a.m_2;

import m.a.c_2;

import org.apache.http.Header;

public class DomainRefreshTask implements Runnable {

    public final DomainConfig owner;

    public DomainRefreshTask(DomainConfig owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        new PerRequestContextHttpClient().get(DomainConfig.remoteUrl, new m_2() {
            @Override
            public void z(int statusCode, Header[] headers, c_2 responseJson) {
                if (responseJson != null) {
                    // The cache is written first, so the next constructor run also loads this
                    // copy.
                    IO.writeToFile(responseJson.toString(), owner.getCacheFile());
                    owner.json = responseJson;
                }
            }
        });
    }
}
