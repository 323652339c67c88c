/*
 * Downloads the two files of a collection, the collection file and its groups file, from URLs
 * built from subclass-supplied format strings and host, and writes each response body to the cache
 * path given by Collection. download() queues both requests, then startDownloading fires them in
 * parallel. Counters shared through closures track how many remain, report progress in equal
 * steps, and run the completion runnable once when all succeed or the error runnable once on the
 * first failure. The canceled flag, reset at each start and set by cancel(), suppresses both
 * outcomes.
 */
package com.weltaren.common.data;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import it.norrelin.common.BaseApplication;
import it.norrelin.common.localization.Localization;
import it.norrelin.common.utils.IO;
import it.norrelin.common.utils.Messages;

import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.Header;
import m.a.c_2;

public abstract class CollectionDownloaderBase {
    private static final String TAG = "CollectionDownloader";
    
    
    /////////////////////////////////////////////////
    // Static nested classes
    /////////////////////////////////////////////////

    private static class Download {
        /**
         * Remote address and local cache path for one queued request.
         */
        public String url, fileName;
    }
    
    
    public static abstract class OnProgress {
        /**
         * Receives a fraction between 0 and 1 after each finished file.
         */
        public abstract void onProgress(double p);
    }
    
    
    /////////////////////////////////////////////////
    // Downloads
    /////////////////////////////////////////////////
    ArrayList<Download> downloads = new ArrayList<Download>(2);
    /**
     * One client shared by every request so cancel() can abort them together.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    protected final Context context;
    
    public CollectionDownloaderBase(Context c) {
        context = c;
        client.setTimeout(25000);
    }
    
    /**
     * Does nothing if collectionInfo, country or language is null. On success completionHandler
     * gets the collection read back by Collection.load from the files just written; on failure it
     * gets null and a localized error dialog is shown over the top activity.
     */
    public void download(final c_2 collectionInfo, final String isoCountry, 
            final String isoLanguage, 
            final Collection.Callback completionHandler, 
            final OnProgress progressHandler) {
        if (collectionInfo == null || isoCountry == null || isoLanguage == null) {
            return;
        }

        // Clears any previous queue so only this call's two files are fetched.
        downloads.clear();
        addAdvListDownload(collectionInfo, isoCountry, isoLanguage);
        addGroupListDownload(collectionInfo, isoCountry, isoLanguage);
        
        startDownloading(new Runnable() {
            public void run() {
                if (!canceled)
                    completionHandler.onResult(Collection.load(collectionInfo, 
                            isoCountry, 
                            isoLanguage));
            }
        }, new Runnable() {
            public void run() {
                if (!canceled) {
                    completionHandler.onResult(null);
                    Messages.showMessage(BaseApplication.getTopActivity(),
                            Localization.get().localize("download.error.title"), 
                            Localization.get().localize("download.error.text"), 
                            "OK", null, null, null);
                }
            }
        }, 
        progressHandler);
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // downloads management
    ////////////////////////////////////////////////////////////////////////////
    
    double stableProgress = 0.0;
    /**
     * Number of files in the current run; each success adds 1/progressDivisor to stableProgress,
     * so with 2 files the reports are 0.5 then 1.0.
     */
    double progressDivisor = 0.0;
    /**
     * Reset to false when a run starts and checked by every callback before reporting.
     */
    boolean canceled = false;
    
    private void startDownloading(final Runnable completionHandler, final Runnable errorHandler, 
            final OnProgress progressHandler) {
        // An empty queue or an uncreatable cache dir returns without calling either handler.
        if (downloads.size() == 0) {
            return;
        }
        // check for cache dir
        if (!context.getCacheDir().exists() && !context.getCacheDir().mkdirs()) {
            Log.d(TAG, "Cannot create cache dir");
            return;
        } 
        
        stableProgress = 0.0;
        progressDivisor = downloads.size();
        canceled = false;
        
        // One-element arrays let the anonymous runnables below update shared values; count starts
        // at the number of queued files.
        final int[] count = {downloads.size()};
        final boolean[] succ = {false}, err = {false};
        
        // Runs after each file is written; the last one triggers completion only if no error was
        // reported and the run was not canceled.
        final Runnable finishedOne = new Runnable() {
            public void run() {
                count[0]--;
                if (count[0] == 0 && !err[0] && !canceled) {
                    succ[0] = true;
                    completionHandler.run();
                }
            }
        };
        // Only the first failure is reported; later failures, or a failure after success, are
        // ignored, so errorHandler runs at most once per run.
        final Runnable errorOne = new Runnable() {
            public void run() {
                if (err[0] || succ[0]) {
                    // do nothing
                } else {
                    err[0] = true;
                    errorHandler.run();
                }
            }
        };
        
        for (Download d : downloads) {
            downloadOne(finishedOne, errorOne, progressHandler, d);
        }
    }
    
    private void downloadOne(final Runnable completionHandler, final Runnable errorHandler, final OnProgress progressHandler, final Download d) {
        
        Log.d(TAG, "downloading into " + d.fileName);
        final AsyncHttpResponseHandler fileAsyncHandler = new AsyncHttpResponseHandler() {
            private final Charset UTF8_CHARSET = Charset.forName("UTF-8");
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Progress is capped at 1.0 before reporting, and the file is written before
                // finishedOne runs, so completion sees every file on disk.
                stableProgress += 1.0 / progressDivisor;
                progressHandler.onProgress(Math.min(stableProgress, 1.0));
                
                IO.writeToFile(new String(responseBody, UTF8_CHARSET), d.fileName);
                
                completionHandler.run();
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                errorHandler.run();
            }
        };
        
        client.get(context, d.url, fileAsyncHandler);
    }

    private void addGroupListDownload(c_2 collectionInfo, String ISOCountry, String ISOLang) {
        Download d = new Download();
        // The groups URL format receives host, language and language, in that order.
        d.url = String.format(getGroupsURLFormat(), 
                getHostByCountry(ISOCountry),
                ISOLang,
                ISOLang);
        d.fileName = Collection.getGroupsPath(collectionInfo, ISOCountry, ISOLang);
        
        Log.v(TAG, d.url);
        downloads.add(d);
    }
    
    private void addAdvListDownload(c_2 collectionInfo, String ISOCountry, String ISOLang) {
        Download d = new Download();
        
        // The collection URL format receives host, language, country, language and the
        // collection's "id", in that order, so subclass formats must place their specifiers to
        // match.
        d.url = String.format(getURLFormat(), 
                                getHostByCountry(ISOCountry), 
                                ISOLang,
                                ISOCountry,
                                ISOLang,
                                collectionInfo.optString("id"));
        
        
        d.fileName = Collection.getCollectionPath(collectionInfo, ISOCountry, ISOLang);
        
        Log.v(TAG, d.url);
        
        downloads.add(d);
    }
    
    public void cancel() {
        // Set before aborting so callbacks arriving afterwards skip both handlers.
        canceled = true;
        client.cancelRequests(context, true);
    }
    
    /**
     * Subclasses supply the host for a country and the two format strings consumed by
     * String.format above.
     */
    protected abstract String getHostByCountry(String ISOCountry);
    protected abstract String getURLFormat();
    protected abstract String getGroupsURLFormat();
}
