/*
 * Finishes the billing screen when run, letting the finish step be scheduled as a task instead of
 * being called directly.
 */
package app.checkout.ui;

import com.weltaren.collectors.missingStickers.PurchaseProcess.MSBillingAddress;

public class FinishBillingActivityTask implements Runnable {
    public final MSBillingAddress billingAddress;

    public FinishBillingActivityTask(MSBillingAddress billingAddress) {
        this.billingAddress = billingAddress;
    }

    @Override
    public void run() {
        this.billingAddress.finish();
    }
}
