/*
 * Response handler for a country lookup. When a two-letter "country_code" comes back, it stores
 * the code in the Countries singleton, in the "preferredLocation" preference and in the analytics
 * params, then starts the collection selector for a result. Every other outcome calls
 * onCountryError on the listener. The listener must be a MainActivity.CountrySelectionListener,
 * since each path casts it.
 */
package app.country;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.weltaren.collectors.MainActivity;
import com.weltaren.collectors.collectionSelector.CollectionSelector;

import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;

import d.g.a.a.m_2;

import m.a.c_2;

import org.apache.http.Header;

public class CountryResponseHandler extends m_2 {

    public final Countries.CountryListener listener;

    /**
     * The Countries argument is not kept; the singleton is used directly instead.
     */
    public CountryResponseHandler(Countries countries, Countries.CountryListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        if (this.listener != null) {
            ((MainActivity.CountrySelectionListener) this.listener).onCountryError();
        }
    }

    @Override
    public void x(int statusCode, Header[] headers, Throwable throwable, c_2 json) {
        if (this.listener != null) {
            ((MainActivity.CountrySelectionListener) this.listener).onCountryError();
        }
    }

    @Override
    public void z(int statusCode, Header[] headers, c_2 json) {
        String country = json.t("country_code");
        // Only a code of exactly two characters is accepted; a null or other-length code goes to
        // the error path below.
        if (this.listener != null && country != null && country.length() == 2) {
            // remember the detected country, then open the collection selector
            MainActivity.CountrySelectionListener selectionListener = (MainActivity.CountrySelectionListener) this.listener;
            // The singleton is updated for this session and the preference for later launches,
            // because the Countries constructor reads the same key.
            Countries.getInstance().selectedCountry = country;
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppHelper.appContext).edit();
            editor.putString("preferredLocation", country);
            // commit() writes synchronously, so the value is stored before the selector starts.
            editor.commit();
            AnalyticsTracker.extraParams.put("dimensionMarket", Countries.getInstance().selectedCountry);
            Intent intent = new Intent(selectionListener.context, CollectionSelector.class);
            // The launch extras (the start-up login or registration) go on to the selector.
            intent.putExtras(selectionListener.activity.getIntent());
            // Clearing the flag before launching marks the selector as already shown.
            MainActivity.shouldShowCollectionSelectorActivity = false;
            // The selector starts with request code 7770, so its result comes back to this
            // activity tagged with that code.
            selectionListener.activity.startActivityForResult(intent, 7770);
        } else if (this.listener != null) {
            ((MainActivity.CountrySelectionListener) this.listener).onCountryError();
        }
    }
}
