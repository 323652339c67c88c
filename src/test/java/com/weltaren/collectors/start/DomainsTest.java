/*
 * Checks where DomainConfig takes the options domain from. With remoteUrl null, the loaded config
 * maps it to the local backend. After the cache file is deleted and the singleton reset, the
 * bundled value answers until the remote fetch replaces it and writes the cache file again.
 */
package com.weltaren.collectors.start;

import static org.junit.Assert.*;

import app.domains.DomainConfig;
import backend.Backend;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.App;

/** DomainConfig: the cache file, else the bundled asset, and the refresh from the remote URL. */
@RunWith(RobolectricTestRunner.class)
public class DomainsTest {

    @Test
    public void domainsComeFromTheCacheFileElseTheAssetAndAreRefreshedFromTheRemoteUrl() throws Exception {
        Backend backend = App.start();
        String remote = DomainConfig.remoteUrl;
        // With remoteUrl null, no remote refresh runs during the first lookup.
        DomainConfig.remoteUrl = null;
        assertEquals(backend.url("options"), DomainConfig.getInstance().getDomain("options"));

        File cache = DomainConfig.getInstance().getCacheFile();
        assertTrue(cache.delete());
        // Resetting instance makes the next getInstance load afresh, now without the cache file.
        DomainConfig.instance = null;
        DomainConfig.remoteUrl = remote;
        DomainConfig config = DomainConfig.getInstance();
        assertEquals("https://options.invalid", config.getDomain("options"));
        assertTrue(App.waitFor(() -> backend.url("options").equals(config.getDomain("options")), 10000));
        assertTrue(cache.isFile());
    }
}
