/*
 * A Runnable that finishes the shipping-method screen when run, for code that takes a task.
 */
package app.checkout.ui;

import com.weltaren.collectors.missingStickers.PurchaseProcess.MSShippingMethod;

public class FinishActivityRunnable implements Runnable {
    public final MSShippingMethod method;

    public FinishActivityRunnable(MSShippingMethod method) {
        this.method = method;
    }

    @Override
    public void run() {
        method.finish();
    }
}
