/*
 * First step after the options request made in onResume. A null config hides the loader and shows
 * an error dialog whose two actions both finish the selector. Otherwise the stores are fetched
 * from the "stores" domain, and StoresLoadCallback continues the chain.
 */
package com.weltaren.collectors.collectionSelector;

import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;
import m.a.c_2;
import app.config.CustomOptions;
import app.domains.DomainConfig;
import app.stores.StoreAvailabilityCache;

public class ConfigLoadCallback extends CustomOptions.Callback {
	/**
	 * onResume passes the same selector for both fields; this one is used for the loader and for
	 * finish.
	 */
	public final CollectionSelector selector;
	/**
	 * Used as the dialog context; StoresLoadCallback reads its collectionList.
	 */
	public final CollectionSelector activity;

	public ConfigLoadCallback(CollectionSelector selector, CollectionSelector activity) {
		this.selector = selector;
		this.activity = activity;
	}

	@Override
	public void onLoaded( c_2 config ) {
		if( config == null ) {
			selector.hideCollectionLoader();
			AlertDialogHelper.showDialog(
					activity,
					LanguageManager.getInstance().translate( "download.error.title" ),
					LanguageManager.getInstance().translate( "download.error.text" ),
					"Ok", "",
					new ConfigErrorRetryAction(this),
					new ConfigErrorDismissAction(this) );
		}
		else {
			String storesDomain = DomainConfig.getInstance().getDomain( "stores" );
			StoreAvailabilityCache.getInstance().fetchStores(
					storesDomain,
					new StoresLoadCallback(this) );
		}
	}
}
