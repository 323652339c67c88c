/*
 * Only action of the failed-stores dialog: running it finishes the selector activity.
 */
package com.weltaren.collectors.collectionSelector;

public class StoresErrorDismissAction implements Runnable {
	public final StoresLoadCallback storesCallback;

	public StoresErrorDismissAction(StoresLoadCallback storesCallback) {
		this.storesCallback = storesCallback;
	}

	@Override
	public void run() {
		storesCallback.configCallback.selector.finish();
	}
}
