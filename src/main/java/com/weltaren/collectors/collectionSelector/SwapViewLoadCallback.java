/*
 * Handles the swap-view service's response for the collection list. When the service is under
 * maintenance, the loader is hidden and an alert appears whose two actions both finish the
 * selector. On an error, populate shows the list unchanged. On success without a store view, the
 * list is shown as it is; with a store view, that view's products are requested, and
 * ProductListLoadCallback merges them into this same list.
 */
package com.weltaren.collectors.collectionSelector;

import android.content.Context;

import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;

import app.analytics.AppHelper;
import app.i18n.LanguageManager;
import app.login.callbacks.ResultSetCallback;

import java.util.ArrayList;

public class SwapViewLoadCallback implements CeloMancaServices.CallbackListener {
	public final CollectionsLoadCallback collectionsCallback;
	/**
	 * Collection list from CollectionsLoadCallback; ProductListLoadCallback appends to it in
	 * place.
	 */
	public final ArrayList list;

	public SwapViewLoadCallback(CollectionsLoadCallback collectionsCallback, ArrayList list) {
		this.collectionsCallback = collectionsCallback;
		this.list = list;
	}

	@Override
	public void onServiceUnavailable() {
		collectionsCallback.storesCallback.configCallback.selector.hideCollectionLoader();
		LanguageManager language = LanguageManager.getInstance();
		AppHelper.showAlert(
				language.translate("alert.generic.error"),
				language.translate("error.label.service.maintenance"),
				"OK", "",
				new SwapViewErrorDismissAction(this),
				new SwapViewErrorRetryAction(this) );
	}

	@Override
	public void onError( String result ) {
		CollectionSelector.populate(this.collectionsCallback.storesCallback.configCallback.selector,list);
	}

	@Override
	public void onSuccess(Object result) {
		Context context = collectionsCallback.storesCallback.configCallback.selector.getApplicationContext();
		CeloMancaServices celomanca = CeloMancaServices.getInstance(context);
		if (!celomanca.hasStoreView()) {
			CollectionSelector.populate(collectionsCallback.storesCallback.configCallback.selector,list);
			return;
		}
		else {
			ProductListLoadCallback localProductListLoadCallback = new ProductListLoadCallback(this);
			String storeCode = celomanca.getStoreViewCode();
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(celomanca.getBaseUrl());
			// For store view code "S1" the URL ends in
			// "/public/checklist/storeview/S1/products/list".
			stringBuilder.append("/public/checklist/storeview/");
			stringBuilder.append(storeCode);
			stringBuilder.append("/products/list");
			ResultSetCallback localResultSetCallback = new ResultSetCallback(celomanca, localProductListLoadCallback);
			celomanca.request(stringBuilder.toString(), CeloMancaServices.CelomancaAuthType.CelomancaAuthType_Basic, localResultSetCallback);

		}
	}

}
