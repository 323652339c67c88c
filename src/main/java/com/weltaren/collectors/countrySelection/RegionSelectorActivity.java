/*
 * Screen for choosing a language and a country, then applying both app-wide. It starts with the
 * current localization language and no country. It listens for network and GPS fixes with a 10
 * second cutoff and reverse-geocodes the first fix into a country code. The two selector screens
 * are opened for result with the current values and report back through onActivityResult. onResume
 * then refreshes the button labels and enables confirm only when both values are set.
 * stopGPSSearch removes the listener, hides the spinner and cancels the timeout. It is called from
 * the timeout, onPause, provider loss and after geocoding.
 */
package com.weltaren.collectors.countrySelection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;
import com.weltaren.collectors.customText.HLightTextView;
import com.weltaren.common.countrySelection.Countries;

import it.norrelin.common.BaseApplication;
import it.norrelin.common.MultiGAIApplication;
import it.norrelin.common.localization.Localization;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class RegionSelectorActivity extends Activity implements LocationListener{

	/**
	 * Request codes that tell onActivityResult which selector is returning.
	 */
	static final int LANGUAGE_SELECTOR_ACTIVITY = 0;
	static final int COUNTRY_SELECTOR_ACTIVITY = 1;
	
	/**
	 * Null means unset, and while either value is null updateContents keeps confirm disabled.
	 */
	String _language = null;
	String _country = null;
	LocationManager locationManager;
	
	/**
	 * The handler is bound to the main looper, so the timeout runs stopGPSSearch on the UI thread,
	 * where it changes the spinner.
	 */
	Handler gpsHandler = new Handler(Looper.getMainLooper());
	Runnable gpsTimeoutRunnable = new Runnable() {
		
		@Override
		public void run() {
			stopGPSSearch();
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_region_selector);

        _language = Localization.get().getLanguage();
        _country = null;

		// Acquire a reference to the system Location Manager
		showLoading();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (locationManager != null) {
			// Both providers report to this activity with at least 1000 ms and 1 metre between
			// updates, and the first fix from either starts geocoding.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1,
					this);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
		} else {
			// With no location service the spinner is hidden at once. The timeout below is still
			// posted, and stopGPSSearch checks for a null manager.
			hideLoading();
		}
		// If no fix has ended the search after 10000 ms, the search is stopped and the spinner
		// hidden.
		gpsHandler.postDelayed(gpsTimeoutRunnable, 10000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication.setTopActivity(this);
		MultiGAIApplication.sendScreen("Region Selector");
		// On return from a selector this runs after onActivityResult, so a value picked there
		// appears on its button.
		updateContents();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen detaches the location listener and cancels the pending timeout.
		stopGPSSearch();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == LANGUAGE_SELECTOR_ACTIVITY) {
			// Make sure the request was successful
			if (resultCode == RESULT_OK && data != null) {
				_language = data.getStringExtra("language");
			}
		}
		if (requestCode == COUNTRY_SELECTOR_ACTIVITY) {
			// Make sure the request was successful
			if (resultCode == RESULT_OK && data != null) {
				_country = data.getStringExtra("country");
			}
		}
	}
    
    public void countrySelectorClicked(View view) {
		Log.v("RegionSelectorActivity", "countrySelectorClicked");
        Intent intent = new Intent(this, CountrySelectorActivity.class);
        // The current country, possibly null, becomes the selector's preselection, and a null
        // value leaves that screen without one.
        intent.putExtra("country", _country);
        startActivityForResult(intent, COUNTRY_SELECTOR_ACTIVITY);
    }
    
    public void languageSelectorClicked(View view) {
		Log.v("RegionSelectorActivity", "languageSelectorClicked");
        Intent intent = new Intent(this, LanguageSelectorActivity.class);
        intent.putExtra("language", _language);
        startActivityForResult(intent, LANGUAGE_SELECTOR_ACTIVITY);
    }
    
    /**
     * updateContents enables the confirm button only when both values are non-null.
     */
    public void confirmClicked(View view) {
		Log.v("RegionSelectorActivity", "confirmClicked");
		// The choices take effect only here. Backing out with the back key leaves the app-wide
		// language and country unchanged.
		Localization.get().setLanguage(_language);
		Countries.get().setCountry(_country);
		// (push settings: the FCM service keeps none to refresh; MyApplication.refreshPushSettings exists nowhere)
        finish();
    }
    
    private void updateContents() {
    	View confirmButton = findViewById(R.id.confirmButton);
    	HLightTextView countryButton = (HLightTextView)findViewById(R.id.countryButton);
    	HLightTextView languageButton = (HLightTextView)findViewById(R.id.languageButton);
    	
    	if (_country != null) {
    		// The stored code is shown by its common name. When it is unset, the localized
    		// "button.select" label is shown instead.
    		countryButton.setText(Countries.get().commonNameForISOCode(_country));
    	} else {
    		countryButton.setText(Localization.get().localize("button.select"));
    	}
    	
    	if (_language != null) {
    		languageButton.setText(Localization.get().commonNameForISOCode(_language));
    	} else {
    		languageButton.setText(Localization.get().localize("button.select"));
    	}
    	
    	if (_language != null && _country != null) {
    		confirmButton.setEnabled(true);
    	} else {
    		confirmButton.setEnabled(false);
    	}
    }
    

	@Override
	public void onLocationChanged(Location location) {
		Log.v("LocationListener", "Longitude: "+location.getLongitude());
		Log.v("LocationListener", "Latitude: "+location.getLatitude());
		
		// The geocoder returns place names in the device's default locale.
		Geocoder gcd = new Geocoder(getBaseContext(), Locale.getDefault());
		// The lookup may go to the network, so it runs off the UI thread.
		new Thread(() -> {
			//ottengo gli indirizzi in base al gps
			List<Address> addresses = null;
			try {
				// At most one address is asked for, and only the first is used.
				addresses = gcd.getFromLocation(location.getLatitude(), 
							        		location.getLongitude(), 1);
			
				if(addresses != null && addresses.size() > 0){
					Address addr = addresses.get(0);
					//ne uso solo uno e il paese lo metto nel campo [country]
					if(addr != null){
						// The country code of that address becomes the current country, which the
						// UI update below shows on the button.
						_country = addr.getCountryCode();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// This is in finally so that even a failed lookup ends the search after the first
				// fix. The screen is updated back on the UI thread.
				runOnUiThread(() -> {
					stopGPSSearch();
					updateContents();
				});
			}
		}).start();
	}
	
	private void hideLoading() {
		View spinner = findViewById(R.id.spinning_loader);
        if (spinner != null) {
        	spinner.setVisibility(View.INVISIBLE);
        }
	}
	
	private void showLoading() {
		View spinner = findViewById(R.id.spinning_loader);
        if (spinner != null) {
            spinner.setVisibility(View.VISIBLE);
        }
	}
	
	
	@Override
	public void onStatusChanged(String providerName, int status, Bundle extras) {
		Log.v("LocationListener", "onStatusChanged");
		// The search stops only when neither network nor GPS is enabled, so one remaining provider
		// keeps it going.
		if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			stopGPSSearch();
		}
	}
	
	@Override
	public void onProviderEnabled(String providerName) {
		Log.v("LocationListener", "onProviderEnabled");
	}
	
	@Override
	public void onProviderDisabled(String providerName) {
		Log.v("LocationListener", "onProviderDisabled: "+providerName);
		// Same rule as onStatusChanged: losing one provider is tolerated while the other is still
		// enabled.
		if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			stopGPSSearch();
		}
	}
	
	@Override
	public void onBackPressed() {
	    // Result code reported to the caller when the selection is canceled
	    this.setResult(6660);
	    super.onBackPressed();
	}
	
	public void stopGPSSearch() {
		Log.v("RegionSelectorActivity", "stopGPSSearch");
		if (locationManager != null) {
			// One call detaches both provider registrations, because both used this activity as
			// listener.
			locationManager.removeUpdates(this);
		}
		hideLoading();
		// Cancelling the timeout here keeps it from running a second stop after the search has
		// already ended some other way.
		gpsHandler.removeCallbacks(gpsTimeoutRunnable);
	}
}
