/*
 * Other action of the failed-options dialog: running it also finishes the selector activity.
 */
package com.weltaren.collectors.collectionSelector;

public class ConfigErrorRetryAction implements Runnable {
	public final ConfigLoadCallback configCallback;

	public ConfigErrorRetryAction(ConfigLoadCallback configCallback) {
		this.configCallback = configCallback;
	}

	@Override
	public void run() {
		configCallback.selector.finish();
	}
}
