/*
 * Wraps a finish() call on an MSShippingMethod activity in a Runnable so the call can be scheduled
 * for later.
 */
package app.checkout.ui;

import com.weltaren.collectors.missingStickers.PurchaseProcess.MSShippingMethod;

public class FinishActivityRunnable2
    implements Runnable
{
    public final MSShippingMethod activity;

    public FinishActivityRunnable2(MSShippingMethod activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        this.activity.finish();
    }
}
