/*
 * Action of the failed-collections dialog: running it finishes the selector, reached through the
 * stores and config callbacks.
 */
package com.weltaren.collectors.collectionSelector;

public class CollectionsErrorDismissAction implements Runnable {
	public final CollectionsLoadCallback collectionsCallback;

	public CollectionsErrorDismissAction(CollectionsLoadCallback collectionsCallback) {
		this.collectionsCallback = collectionsCallback;
	}
	@Override
	public void run() {
		collectionsCallback.storesCallback.configCallback.selector.finish();
	}
}
