/*
 * Other action of the swap-view maintenance alert: running it also finishes the selector activity.
 */
package com.weltaren.collectors.collectionSelector;

public class SwapViewErrorRetryAction implements Runnable {
	public final SwapViewLoadCallback swapViewCallback;

	public SwapViewErrorRetryAction(SwapViewLoadCallback swapViewCallback) {
		this.swapViewCallback = swapViewCallback;
	}

	@Override
	public void run() {
		swapViewCallback.collectionsCallback.storesCallback.configCallback.selector.finish();
	}
}
