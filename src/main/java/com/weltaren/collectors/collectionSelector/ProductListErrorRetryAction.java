/*
 * Other action of the maintenance alert for the product list: running it also finishes the
 * selector.
 */
package com.weltaren.collectors.collectionSelector;

public class ProductListErrorRetryAction implements Runnable {
	public final ProductListLoadCallback productListCallback;

	public ProductListErrorRetryAction(ProductListLoadCallback productListCallback) {
		this.productListCallback = productListCallback;
	}

	@Override
	public void run() {
		productListCallback.swapViewCallback.collectionsCallback.storesCallback.configCallback.selector.finish();
	}
}
