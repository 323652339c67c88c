package com.weltaren.collectors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;
import app.i18n.LanguageManager;
import app.push.PushNotificationActivity;

import com.weltaren.collectors.collectionSelector.CollectionSelector;
import com.weltaren.collectors.countrySelection.SettingsActivity;
import com.weltaren.common.FloatingButtons;
import app.domains.DomainConfig;
import app.country.Countries;
import app.country.CountryResponseHandler;

import app.network.PerRequestContextHttpClient;

/**
 * Entry screen that routes elsewhere: to country selection when no country is stored, otherwise to
 * the collection selector. It shows no menu or floating buttons of its own.
 */
public class MainActivity extends PushNotificationActivity {

    /**
     * Set once a child screen returns result code 6660, or Back leaves the collection selector.
     * From then on onResume only records analytics and returns before routing, so the closing
     * activity does not start another screen.
     */
    public boolean  launchCollectionSelectorForFilterSelection = false;

    @Override
    public void updateToolbar() {

    }

    @Override
    public FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[] getFloatingButtonTypes() {
        return new FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[] {};
    }

    @Override
    public boolean shouldReloadCollection() {
        return true;
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Static, so it outlives a single instance. It is true until the collection selector first
     * opens, from onResume or from the geoip reply, and launch extras are forwarded only while it
     * is true.
     */
    public static boolean shouldShowCollectionSelectorActivity = true;

    @Override
    public void onResume() {
        super.onResume();

        String tag = AnalyticsTracker.TAG;
        // Both dimensions fall back to "none", so every tracked event, the launch included, carries
        // the market and language keys even before a selection exists.
        if( Countries.getInstance().selectedCountry == null ){
            AnalyticsTracker.extraParams.put("dimensionMarket", "none");
        } else {
            String currentCountry = Countries.getInstance().selectedCountry;
            AnalyticsTracker.extraParams.put("dimensionMarket", currentCountry);
        }

        if( LanguageManager.getInstance().currentLanguage == null ){
            AnalyticsTracker.extraParams.put("dimensionLanguage", "none");
        } else {
            String currentLanaguage = LanguageManager.getInstance().currentLanguage;
            AnalyticsTracker.extraParams.put("dimensionLanguage", currentLanaguage);
        }

        AnalyticsTracker.extraParams.put("dimensionCollection", "none");
        AnalyticsTracker.trackCustomEvent("application", "launch", "", 0, "");
        AnalyticsTracker.trackEvent("application", "launch", "");

        if( launchCollectionSelectorForFilterSelection )
            return;

        AppHelper.currentActivity = MainActivity.this;

        if( MainActivity.shouldShowCollectionSelectorActivity ) {

            AnalyticsTracker.trackCustomEvent("application", "launch", "", 0, "");
            AnalyticsTracker.trackEvent("application", "launch", "");

        }


        // With no stored country, the country must be resolved by the geoip check or by manual
        // choice before any collection can be shown.
        if ( Countries.getInstance().selectedCountry == null ) {

            Countries countries = Countries.getInstance();

            final MainActivity  activity = this;

            Countries.CountryListener selectedListener = new CountrySelectionListener(activity) {

                @Override
                public void onCountrySelectionNeeded() {
                    Intent intent = new Intent(activity, SettingsActivity.class);
                    // 7771 and 7770 are the request codes of the two screens started here.
                    // onActivityResult looks only at resultCode, not at these.
                    startActivityForResult(intent, 7771);
                }
            };

            // Without a geoip domain the user has to pick the country manually
            String geoipDomain = DomainConfig.getInstance().getDomain("geoip");
            if (geoipDomain == null) {
                selectedListener.onCountrySelectionNeeded();
            } else {
                String checkUrl = geoipDomain + "/check?access_key=YOUR_ACCESS_KEY";
                new PerRequestContextHttpClient().get(checkUrl, new CountryResponseHandler(countries, selectedListener));
            }

        } else {

            Intent intent = new Intent(this, CollectionSelector.class);

            // Launch extras are copied only on the first pass, so a later resume does not replay
            // them into a new selector.
            if( getIntent() != null && getIntent().getExtras() != null && shouldShowCollectionSelectorActivity ) {
                Bundle activityExtras = getIntent().getExtras();
                intent.putExtras(activityExtras);
            }

            startActivityForResult(intent, 7770);
            shouldShowCollectionSelectorActivity = false;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 6660, or Back from the collection selector, closes this activity. The flag is set first
        // so any later onResume skips routing.
        if( resultCode == 6660 || ( requestCode == 7770 && resultCode == RESULT_CANCELED ) ){
            launchCollectionSelectorForFilterSelection  = true;
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Listener handed to CountryResponseHandler. It carries the context and activity the reply
     * starts the collection selector from; a failed lookup falls back to the manual selection.
     */
    public abstract static class CountrySelectionListener implements Countries.CountryListener {

        public final Context context;
        public final Activity activity;

        public CountrySelectionListener(Activity activity) {
            this.context = activity;
            this.activity = activity;
        }

        public void onCountryError() {
            onCountrySelectionNeeded();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        AppHelper.currentActivity = this;
    }


}
