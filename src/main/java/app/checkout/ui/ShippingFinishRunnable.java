/*
 * Wraps a call to finish() on a shipping address in a Runnable, so it can be handed to anything
 * that runs Runnables.
 */
package app.checkout.ui;

import com.weltaren.collectors.missingStickers.PurchaseProcess.MSShippingAddress;

public class ShippingFinishRunnable implements Runnable {
    public final MSShippingAddress address;

    public ShippingFinishRunnable(final MSShippingAddress addressParam) {
        address = addressParam;
    }

    @Override
    public void run() {
        address.finish();
    }
}
