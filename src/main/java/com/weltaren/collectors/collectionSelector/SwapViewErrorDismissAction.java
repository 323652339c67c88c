/*
 * Action of the swap-view maintenance alert: running it finishes the selector activity.
 */
package com.weltaren.collectors.collectionSelector;

public class SwapViewErrorDismissAction implements Runnable {
	public final SwapViewLoadCallback swapViewCallback;

	public SwapViewErrorDismissAction(SwapViewLoadCallback swapViewCallback) {
		this.swapViewCallback = swapViewCallback;
	}

	@Override
	public void run() {
		swapViewCallback.collectionsCallback.storesCallback.configCallback.selector.finish();
	}
}
