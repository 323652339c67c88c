/*
 * Second action of the failed-collections dialog; like the dismiss action, running it only
 * finishes the selector activity.
 */
package com.weltaren.collectors.collectionSelector;

public class CollectionsErrorRetryAction implements Runnable {
	public final CollectionsLoadCallback collectionsCallback;

	public CollectionsErrorRetryAction(CollectionsLoadCallback collectionsCallback) {
		this.collectionsCallback = collectionsCallback;
	}
	@Override
	public void run() {
		collectionsCallback.storesCallback.configCallback.selector.finish();
	}
}
