/*
 * Asks the server whether a cached collection is out of date by sending MD5 hashes of its two
 * local files, the collection file and the groups file. checkForUpdates builds one URL per file,
 * fires the requests in parallel, ORs the "update" flags of JSON object replies and calls the
 * handler once after every request has finished, whether it succeeded or failed. A null hash gives
 * a null URL, which counts as done without a request. Subclasses supply the host and URL formats,
 * and cancel() aborts requests and suppresses the callback.
 */
package com.weltaren.common.data;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import it.norrelin.common.utils.IO;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import m.a.c_2;

public abstract class CollectionUpdaterBase {
    private static final String TAG = "CollectionUpdaterBase";
    
    /////////////////////////////////////////////////
    // Static nested classes
    /////////////////////////////////////////////////
    
    public static abstract class OnUpdatesChecked {
        /**
         * True when at least one reply asked for an update.
         */
        public abstract void updatesNeeded(boolean areNeeded);
    }
    
    /////////////////////////////////////////////////
    // Downloads
    /////////////////////////////////////////////////
    
    AsyncHttpClient client = new AsyncHttpClient();
    boolean canceled = false;
    protected final Context context;
    
    public CollectionUpdaterBase(Context c) {
        context = c;
        // Each check request times out after 10 seconds.
        client.setTimeout(10000);
    }
    
    
    public void cancel() {
        canceled = true;
        client.cancelRequests(context, true);
    }
    
    
    /**
     * Null for a null hash; otherwise formats host, language, country, language, hash and
     * collection id, in that order.
     */
    public String getAdvListUpdateURL(JSONObject collectionInfo, String ISOCountry, String ISOLang, String hash) {
        if (hash == null) {
            return null;
        }
        return String.format(getURLFormat(), 
                getHostByCountry(ISOCountry), 
                ISOLang,
                ISOCountry,
                ISOLang,
                hash,
                collectionInfo.optString("id"));
    }
    
    /**
     * Null for a null hash; otherwise formats host, language, language and hash, in that order.
     */
    public String getGroupsUpdateURL(JSONObject collectionInfo, String ISOCountry, String ISOLang, String hash) {
        if (hash == null) {
            return null;
        }
        return String.format(getGroupsURLFormat(), 
                getHostByCountry(ISOCountry), 
                ISOLang,
                ISOLang,
                hash);
    }
    
    public void checkForUpdates(final c_2 collectionInfo, final String ISOCountry, final String ISOLang, 
            final OnUpdatesChecked completionHandler) {
        // Hashes of the files currently on disk, index-aligned with the urls array below.
        String[] hashes = {
            IO.fileToMD5(Collection.getCollectionPath(collectionInfo, ISOCountry, ISOLang)),
            IO.fileToMD5(Collection.getGroupsPath(collectionInfo, ISOCountry, ISOLang))
        };
        String[] urls = {
            getAdvListUpdateURL(collectionInfo, ISOCountry, ISOLang, hashes[0]),
            getGroupsUpdateURL(collectionInfo, ISOCountry, ISOLang, hashes[1])
        };
        
        // Counts outstanding checks; each path below decrements once and whichever reaches zero
        // runs the callback. With one null URL the loop drops count to 1 and the single reply
        // fires the callback.
        final int[] count = {urls.length};
        final boolean[] updateNeeded = {false};
        
        final Runnable callCallback = new Runnable() { 
                public void run() { 
                    // Skipped after cancel(); completionHandler may be null.
                    if (completionHandler != null && !canceled) { 
                        completionHandler.updatesNeeded(updateNeeded[0]); 
                    }   
                } 
        };
        
        for (String url : urls) {
            // If both URLs are null the callback runs synchronously with false before this method
            // returns.
            if (url == null) {
                count[0]--;
                if (count[0] == 0) {
                    callCallback.run();
                }
                continue;
            }
            
            
            Log.d(TAG, "checking for updates " + url);
            client.get(context, url,  new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                    
                    if (jsonObject != null) {
                        // A missing "update" key counts as false, and the OR keeps any true seen
                        // earlier.
                        updateNeeded[0] |= jsonObject.optBoolean("update", false);
                    }
                    
                    count[0]--;
                    if (count[0] == 0) {
                        callCallback.run();
                    }
                }
                
                @Override
                public void onSuccess(int i, Header[] headers, JSONArray jsonArray) {
                    count[0]--;
                    if (count[0] == 0) {
                        callCallback.run();
                    } 
                }
                
                @Override
                public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                    super.onFailure(statusCode, headers, string, throwable);
                    count[0]--;
                    if (count[0] == 0) {
                        callCallback.run();
                    }
                }
                
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    count[0]--;
                    if (count[0] == 0) {
                        callCallback.run();
                    }
                }
                
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    count[0]--;
                    if (count[0] == 0) {
                        callCallback.run();
                    }
                }
            });
        }
    }
    
    protected abstract String getHostByCountry(String ISOCountry);
    protected abstract String getURLFormat();
    protected abstract String getGroupsURLFormat();
}
