/*
 * Receives the collection list fetched from the collections domain. A null list hides the loader
 * and shows an error dialog whose two actions both finish the selector. Otherwise the remote
 * options decide the next step: with the swap-view service flagged online, that service's list is
 * requested for the selected country and SwapViewLoadCallback continues with the same list; with
 * the flag off, populate runs at once.
 */
package com.weltaren.collectors.collectionSelector;

import android.content.Context;

import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;

import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;
import m.a.c_2;
import app.collection.CollectionRepository;
import app.config.CustomOptions;
import app.country.Countries;
import app.login.callbacks.SwapViewCallback;

import java.util.ArrayList;

public class CollectionsLoadCallback extends CollectionRepository.CollectionListCallback {
	public final StoresLoadCallback storesCallback;

	public CollectionsLoadCallback(StoresLoadCallback storesCallback) {
		this.storesCallback = storesCallback;
	}

	@Override
	public void onListLoaded( ArrayList<c_2> list ) {
		if( list == null ) {
			storesCallback.configCallback.selector.hideCollectionLoader();
			AlertDialogHelper.showDialog(
					storesCallback.configCallback.activity,
					LanguageManager.getInstance().translate( "download.error.title" ),
					LanguageManager.getInstance().translate( "download.error.text" ),
					"Ok", "",
					new CollectionsErrorDismissAction(this),
					new CollectionsErrorRetryAction(this) );
			return;
		}
		// Created when absent; a new instance's json may be null, which leaves the flag false.
		if( CustomOptions.instance == null ) {
			CustomOptions.instance = new CustomOptions();
		}
		CustomOptions options = CustomOptions.instance;
		boolean celomancaAvailable = false;
		try {
			c_2 config = options.json;
			Object onlineFlag;
			if( config != null ) {
				onlineFlag = config.n( "celomanca_service_online" );
			}
			else {
				onlineFlag = null;
			}
			if( onlineFlag != null ) {
				// A non-Boolean value throws a ClassCastException, which is caught below.
				celomancaAvailable = (Boolean) onlineFlag;
			}
		} catch (Exception e) {
			// a missing or malformed flag leaves the service marked as offline
		}
		if( celomancaAvailable ) {
			Context context = storesCallback.configCallback.selector.getApplicationContext();
			CeloMancaServices celomanca = CeloMancaServices.getInstance(context);
			String countryCode = Countries.getInstance().selectedCountry;
			SwapViewLoadCallback swapViewCallback = new SwapViewLoadCallback(this, list);
			celomanca.swapViewList = null;

			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append( celomanca.getBaseUrl() );
			// For country "IT" the request goes to the base URL followed by
			// "/public/swapview/list?country=IT".
			stringBuilder.append( "/public/swapview/list?country=" );
			stringBuilder.append( countryCode );
			celomanca.request(
					stringBuilder.toString(),
					CeloMancaServices.CelomancaAuthType.CelomancaAuthType_Basic,
					new SwapViewCallback(celomanca, swapViewCallback) );
		}
		else {
			CollectionSelector.populate(storesCallback.configCallback.selector,list);
		}
	}
}
