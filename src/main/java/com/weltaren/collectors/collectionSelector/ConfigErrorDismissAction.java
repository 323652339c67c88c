/*
 * Action of the failed-options dialog: running it finishes the selector activity.
 */
package com.weltaren.collectors.collectionSelector;

public class ConfigErrorDismissAction implements Runnable {
	public final ConfigLoadCallback configCallback;

	public ConfigErrorDismissAction(ConfigLoadCallback configCallback) {
		this.configCallback = configCallback;
	}

	@Override
	public void run() {
		configCallback.selector.finish();
	}
}
