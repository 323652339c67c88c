/*
 * Second step of the chain, run once the stores have loaded. A null store map hides the loader and
 * shows a dialog with one action, which finishes the selector. Otherwise the login is set up from
 * the "login" object of the store for the selected country and language, and the list is then
 * either the known collectionList passed to populate or a fresh fetch from the "collections"
 * domain, which CollectionsLoadCallback handles.
 */
package com.weltaren.collectors.collectionSelector;

import android.app.Application;

import com.gigya.android.sdk.Gigya;
import com.weltaren.collectors.loginsystem.LoginFactory;
import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;

import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;
import app.network.PerRequestContextHttpClient;
import m.a.c_2;
import app.collection.CollectionFallbackHandler;
import app.country.Countries;
import app.domains.DomainConfig;
import app.stores.StoreAvailabilityCache;
import auth.gigya.GigyaAuthService;

import java.util.Map;

public class StoresLoadCallback extends StoreAvailabilityCache.StoresCallback {
	public final ConfigLoadCallback configCallback;

	public StoresLoadCallback(ConfigLoadCallback configCallback) {
		this.configCallback = configCallback;
	}

	@Override
	public void onLoaded( Map<String, c_2> stores ) {
		if( stores == null ) {
			configCallback.selector.hideCollectionLoader();
			AlertDialogHelper.showDialog(
					configCallback.activity,
					LanguageManager.getInstance().translate( "download.error.title" ),
					LanguageManager.getInstance().translate( "download.error.text" ),
					"Ok", "",
					new StoresErrorDismissAction(this),
					null );
			return;
		}

		// With no store for the locale there is no login config, so the passport login is set up
		// below.
		c_2 store = StoreAvailabilityCache.getInstance().findStoreForLocale(
				Countries.getInstance().selectedCountry,
				LanguageManager.getInstance().currentLanguage );

		c_2 loginConfig = null;
		if( store != null ) {
			loginConfig = store.optJSONObject( "login" );
		}

		LoginFactory loginFactory = LoginFactory.getInstance();

		Application application = configCallback.selector.getApplication();
		// Set on every stores load, before any login type is chosen.
		loginFactory.loggedIn = Boolean.TRUE;
		loginFactory.context = application;

		if( loginConfig == null ) {
			loginFactory.loginType = LoginFactory.LoginType.LoginPassport;
			PaniniPassport gigya = PaniniPassport.getInstance( application );
			gigya.init( application );
		}
		else {
			String type = null;
			Object typeObject = loginConfig.n("type");
			if( typeObject != null ) {
				type = typeObject.toString();
			}
			else {
				// A missing type defaults to "passport". The match is case-insensitive, so "GIGYA"
				// takes the Gigya branch, while a type such as "sso" leaves the login type
				// unchanged.
				type = "passport";
			}
			c_2 config = loginConfig.optJSONObject( "config" );
			if( type != null && type.equalsIgnoreCase("gigya") ) {
				loginFactory.loginType = LoginFactory.LoginType.LoginGigya;
				GigyaAuthService gigya = GigyaAuthService.getInstance();
				// Without a config object, the Gigya login type is set but the SDK is not
				// initialised.
				if( config != null ) {
					// key and data_center initialise the Gigya SDK below; the two screen-set names
					// go to sessionId and lastError, defaulting to "Store-RegistrationLogin" and
					// "Store-ProfileUpdate".
					gigya.jwtToken = config.t( "key" );
					gigya.uid = config.t( "data_center" );

					Object loginScreen = config.n("screenset_login");
					if ( loginScreen != null ) {
						gigya.sessionId = loginScreen.toString();
					} else {
						gigya.sessionId = "Store-RegistrationLogin";
					}
					Object profileScreen = config.n("screenset_profile");
					if (profileScreen != null) {
						gigya.lastError = profileScreen.toString();
					} else {
						gigya.lastError = "Store-ProfileUpdate";
					}
					Gigya.setApplication( application );
					Gigya.getInstance().init( gigya.jwtToken, gigya.uid );
				}
			}
			if( type != null && type.equalsIgnoreCase("passport") ) {
				loginFactory.loginType = LoginFactory.LoginType.LoginPassport;
				PaniniPassport gigya = PaniniPassport.getInstance( application );
				gigya.init( application );
			}
		}

		// populate stores the list it shows in collectionList, so after the first load each later
		// resume reuses it without fetching the collections again.
		if( configCallback.activity.collectionList != null ) {
			CollectionSelector.populate(configCallback.selector,configCallback.activity.collectionList);
		}
		else {
			String collectionsDomain = DomainConfig.getInstance().getDomain( "collections" );
			String countryLanguage = LanguageManager.getInstance().currentLanguage;
			String countryCode = Countries.getInstance().selectedCountry;
			CollectionsLoadCallback collectionsCallback =
					new CollectionsLoadCallback(this);
			CollectionFallbackHandler collectionHandler =
					new CollectionFallbackHandler( countryLanguage, countryCode, collectionsCallback );
			PerRequestContextHttpClient httpClient = new PerRequestContextHttpClient();
			httpClient.get( null, collectionsDomain, null, collectionHandler );
		}
	}
}
