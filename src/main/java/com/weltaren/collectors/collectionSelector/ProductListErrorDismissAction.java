/*
 * Action of the maintenance alert for the product list: running it finishes the selector.
 */
package com.weltaren.collectors.collectionSelector;

public class ProductListErrorDismissAction implements Runnable {
	public final ProductListLoadCallback productListCallback;

	public ProductListErrorDismissAction(ProductListLoadCallback productListCallback) {
		this.productListCallback = productListCallback;
	}

	@Override
	public void run() {
		productListCallback.swapViewCallback.collectionsCallback.storesCallback.configCallback.selector.finish();
	}
}
