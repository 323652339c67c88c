/*
 * Lazily created singleton that holds a JSON map from server types to URLs. The constructor loads
 * the copy cached in the app's cache directory, falling back to a bundled asset. Then, when
 * isProd() holds, it queues a download on the main looper; a successful response is written to the
 * cache file and replaces the map in memory. getUrlOfType reads whatever map is current, so
 * callers before the download completes get the cached or bundled URLs.
 */
package com.weltaren.collectors.serverChooser;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import app.analytics.AppHelper;
import it.norrelin.common.utils.IO;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerChooser {
	
	// possibili valori di back-end key
	public static final String BACKEND_LEVEL_PROD = "Prod";
	public static final String BACKEND_LEVEL_DEV = "Dev";
	
	private static final String TAG = "ServerChooser";	
	private static final String domainsUrl = "https://domains-cdn.example/domains_android.json";

	private static ServerChooser instance = null;
	/**
	 * Null only if neither the cache file nor the asset parsed; getUrlOfType then returns null.
	 */
	private JSONObject domains = null;
	
	private Handler handler;
	
	private ServerChooser () {
	
		handler = new Handler(Looper.getMainLooper());
		
		try {
			// A missing cache file, or one that fails to parse, falls back to the bundled asset.
			if (restorePersistentDomainConfiguration() == false) {
				Log.d(TAG, "Fallback on app stored domains");
				domains = new JSONObject(IO.readFromAsset(AppHelper.appContext,"localResources/backends/domains_android.json")); 
			}
			
			if (isProd()) {
				updateDomainConfiguration();
			}
		} catch (JSONException e) {	
			e.printStackTrace();
		}
		
		
	}
	
	private void updateDomainConfiguration() {
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				
				AsyncHttpClient client = new AsyncHttpClient();
				client.get(domainsUrl, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						
						// Only a non-null JSON object response is persisted; a failed request
						// leaves the current map and the cache file as they were.
						if (response != null) {
							IO.writeToFile(response.toString(), domainConfigurationPersistenceFile());
							domains = response;
							
							Log.d(TAG, "Domain configuration downloaded");
							
						}
						
					}
					
				});
				
			}
			
		});
		
	}
	
	private File domainConfigurationPersistenceFile() {
		String fileName = String.format("/custom_domains_android.json");
		
		if (AppHelper.appContext.getCacheDir().exists() == false) {
            // If the cache directory cannot be created, this returns null and restore then reports
            // no saved configuration.
            if (AppHelper.appContext.getCacheDir().mkdirs() == false)
           	 return null;
        }
		
		return new File(new File(AppHelper.appContext.getCacheDir(), "") + fileName);
	}
	
	private boolean restorePersistentDomainConfiguration () {
		boolean res = false;
		
		File pf = domainConfigurationPersistenceFile();
        
		if (pf != null && pf.exists() && pf.isFile()) {
			try {
				domains = new JSONObject(IO.readFromFile(pf));
				res = true;
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return res;
	}
	
	public static ServerChooser get() {
		
		// Created on the first call; the constructor reads files and may start a network request.
		if (instance == null) {
			instance = new ServerChooser();
		}
		
		return instance;	
	}
	
	public String getUrlOfType (String type , String level) {	
		JSONObject si = getServerInfo();
		
		if (si == null) return null;
		
		// il nome per accedere all'url del server e' nel formato type+level
		// Quindi chiedo a types cosa ho nella chiave ad es base+Prod
		String url = si.optString(String.format("%s%s", type, level), null);
		
		// se per caso non trovo quello specifico di livello (ad es. base+Prod) cerco solo il tipo
		if (url == null) {
			// Example: type "base" with level "Prod" looks up key "baseProd" first. If that key is
			// absent the plain "base" key is used, and the result is null if neither exists.
			url = si.optString(type, null);
		}
		
		return url;
	}
	
	public String getUrlOfType (String type) {	
		
		return getUrlOfType(type, BACKEND_LEVEL_PROD);
	}
	
	public JSONObject getServerInfo() {
		return domains;
	}

	
	public static boolean isProd() {
		return BACKEND_LEVEL_PROD.equals(BACKEND_LEVEL_PROD);
	}
	
	public static boolean isDev() {
		return BACKEND_LEVEL_PROD.equals(BACKEND_LEVEL_DEV);
	}

	
	

}
