/*
 * Finishes the billing screen when run, so closing it can be handed over as a task to whatever
 * executes it.
 */
package app.checkout.ui;

import com.weltaren.collectors.missingStickers.PurchaseProcess.MSBillingAddress;

public class CloseBillingActivityTask implements Runnable {
    public final MSBillingAddress billingAddress;

    public CloseBillingActivityTask(MSBillingAddress billingAddress) {
        this.billingAddress = billingAddress;
    }

    @Override
    public void run() {
        this.billingAddress.finish();
    }
}
