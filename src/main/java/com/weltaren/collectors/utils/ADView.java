/*
 * An ImageView that fetches the current country's banner list once, then shows each banner's image
 * in turn every three seconds and opens that banner's link when tapped. Call startRotating to
 * begin. The first call sends the request, and a successful response calls startRotating again,
 * which then either starts the rotation or hides the view. A failed request or an empty list hides
 * the view. The counter is shared by the rotation callback and the click listener, so a tap opens
 * the link of the banner shown last. stopRotating removes the pending tick.
 */
package com.weltaren.collectors.utils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.weltaren.common.countrySelection.Countries;

import it.norrelin.common.BaseApplication;
import app.domains.DomainConfig;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ADView extends ImageView {
    private final String TAG = "ADView";
    /**
     * Starts at -1 so the first tick advances it to index 0.
     */
    private int counter = -1;
	private final int mInterval = 3000; // 3 seconds
	private Handler mHandler = null;
	/**
	 * Each tick advances the counter and wraps it to 0 past the end, so with 3 banners the images
	 * shown are 0, 1, 2, 0 and so on. The image URL is read from the nested "banner" object.
	 */
	Runnable mIntervallCallback = new Runnable() {
		@Override
		public void run() {
			if(bannerlist != null) {
				int count = bannerlist.length();
				counter += 1;
				if(counter >= count)
					counter = 0;
				if(count > 0 && counter >= 0 && counter < count) {
					JSONObject obj = bannerlist.optJSONObject(counter);
					if(obj != null) {
						JSONObject banner = obj.optJSONObject("banner");
						if(banner != null) {
							String url = banner.optString("url");
							if(url != null) {
								AQuery imageloader = new AQuery(ADView.this);
								imageloader.image(url, true, true);
							}
						}
					}
				}
			}
			// Reposting itself keeps the loop running until stopRotating removes the pending
			// callback.
			if(mHandler != null)
				mHandler.postDelayed(mIntervallCallback, mInterval);	
		}
	};

	private JSONArray bannerlist = null;
	
	public ADView(Context context) {
		super(context);
	}
	
	public ADView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ADView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void startRotating() {
		// Removing a pending tick first means repeated calls never run two rotation loops at once.
		// The Handler is bound to the calling thread's Looper, so that thread needs a Looper.
		if(mHandler != null)
			mHandler.removeCallbacks(mIntervallCallback);
		else
			mHandler = new Handler();
		
		if(bannerlist == null) {
			String country = Countries.get().getCountry().toUpperCase();
			String url = String.format("%s/it/banners?country=%s&device=android", DomainConfig.getInstance().getDomain("admin"), country); 
	        Log.v(TAG, "Fetching banners: " + url);	        
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(url, new JsonHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
					super.onSuccess(statusCode, headers, response);
			        Log.v(TAG, "Fetching banners: success");
					bannerlist = response;
					// bannerlist is now set, so this second call goes to the hide branch or the
					// rotation branch instead of fetching again.
					startRotating();
				}
			
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
			        Log.v(TAG, "Fetching banners: failure");
			        hideBanner();					
				}
				
			});
		} else if(bannerlist.length() == 0) {
			hideBanner();
		} else {
			// Add on click activity
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(bannerlist != null) {
						int count = bannerlist.length();
						if(count > 0 && counter >= 0 && counter < count) {
							JSONObject obj = bannerlist.optJSONObject(counter);
							if(obj != null) {
								// The link is read from the top-level "link_url", not from the
								// nested "banner" object used for the image.
								String url = obj.optString("link_url");
								if(url != null) {
									BaseApplication.openExternalUrl(BaseApplication.getTopActivity(), url);
								}
							}
						}
					}
				}}); 
			Log.v(TAG, "Start banner rotation");
			// Runs the first tick at once instead of waiting one interval.
			mIntervallCallback.run();
		}
		
	}
	
	public void stopRotating() {
		if(mHandler != null) {
			mHandler.removeCallbacks(mIntervallCallback);
		}
	}

	private void hideBanner() {
		Log.v(TAG, "Hide Banner");
		// Hide the view
		setVisibility(View.GONE);
	}
	
}
