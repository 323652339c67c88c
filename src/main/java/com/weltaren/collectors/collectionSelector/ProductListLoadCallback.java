/*
 * Last step of the chain, for the products of the service's store view. When the service is under
 * maintenance, the loader is hidden and an alert offers two actions, both of which finish the
 * selector. A request error shows the list without the products. On success, the products are
 * merged into the swap-view callback's list, that list becomes
 * CollectionRepository.cachedCollections, and populate shows it.
 */
package com.weltaren.collectors.collectionSelector;

import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;

import app.analytics.AppHelper;
import app.i18n.LanguageManager;
import m.a.c_2;
import app.collection.CollectionRepository;

import java.util.ArrayList;

import org.json.JSONException;

public class ProductListLoadCallback implements CeloMancaServices.CallbackListener {

	public final SwapViewLoadCallback swapViewCallback;
	public ProductListLoadCallback(SwapViewLoadCallback swapViewCallback) {
		this.swapViewCallback = swapViewCallback;
	}
	@Override
	public void onServiceUnavailable() {
		swapViewCallback.collectionsCallback.storesCallback.configCallback.selector.hideCollectionLoader();
			LanguageManager localLanguageManager = LanguageManager.getInstance();
			AppHelper.showAlert(
					localLanguageManager.translate("alert.generic.error"),
					localLanguageManager.translate("error.label.service.maintenance"),
					"OK",
					"",
					new ProductListErrorDismissAction(this),
					new ProductListErrorRetryAction(this) );
	}

	@Override
	public void onError(String result) {
		CollectionSelector.populate(swapViewCallback.collectionsCallback.storesCallback.configCallback.selector,swapViewCallback.list);
	}

	@Override
	public void onSuccess(Object result) {
			// merge the store's products into the collection list, matching by id prefix of the sku
			m.a.a products = (m.a.a) result;
			ArrayList list = swapViewCallback.list;
			// Each product goes to the first entry, in list order, whose non-empty id is a prefix
			// of its sku. For example, sku "ABC01" matches an id "AB" placed before an entry with
			// id "ABC", so the "AB" entry wins.
			for( int i = 0 ; i < products.length() ; i++ ) {
				c_2 celomancaProductJson = products.optJSONObject(i);
				if( celomancaProductJson != null ) {
					c_2 uptodateProductJson = null;
					String sku = celomancaProductJson.t( "sku" );
					for( c_2 item : (ArrayList<c_2>) list ) {
						String id = item.t("id");
						if( id != null && id.length() > 0 && sku.startsWith(id) ) {
							uptodateProductJson = item;
							break;
						}
					}
					if( uptodateProductJson != null ) {
						try {
							// The product is attached to the existing entry under the service key
							// and replaces any earlier value there.
							uptodateProductJson.put("celomanca",celomancaProductJson);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					else {
						// A product with no matching entry becomes a new entry. Its title and
						// cover are copied only when present, the two flags are fixed, and the id
						// is added only when product_id is non-empty and attiva_mancanti is 1,
						// which defaults to 0 when absent.
						try {
							c_2 newProductJson = new c_2();
							String proposedTitle = celomancaProductJson.t("nome");
							if( proposedTitle != null ) {
								newProductJson.put("title", proposedTitle);
							}
							String proposedCover = celomancaProductJson.t("image");
							if( proposedCover != null ) {
								newProductJson.put("cover", proposedCover);
							}
							newProductJson.put("fifacodes", Boolean.FALSE);
							newProductJson.put("show_progressive", Boolean.TRUE);
							newProductJson.put("celomanca", celomancaProductJson);
							String paniniId = "";
							Object paniniIdObject = celomancaProductJson.n("product_id");
							if( paniniIdObject != null ) {
								paniniId = paniniIdObject.toString();
							}
							if( paniniId != null && paniniId.length() != 0 ) {
								if( celomancaProductJson.optInt("attiva_mancanti",0) == 1 ) {
									newProductJson.put("panini_id", paniniId);
								}
							}
							// Appended to the list the swap-view callback holds, so the cached and
							// displayed list is that same object, now grown.
							list.add( newProductJson );
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			CollectionRepository.cachedCollections = list;

			CollectionSelector.populate(swapViewCallback.collectionsCallback.storesCallback.configCallback.selector,list);
	}
}
