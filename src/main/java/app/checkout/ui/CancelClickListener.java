/*
 * A dialog button handler that cancels the dialog and then finishes the shipping-method screen it
 * was built with.
 */
package app.checkout.ui;

import android.content.DialogInterface;

import com.weltaren.collectors.missingStickers.PurchaseProcess.MSShippingMethod;

public class CancelClickListener implements DialogInterface.OnClickListener {
    public final MSShippingMethod method;

    public CancelClickListener(MSShippingMethod method) {
        this.method = method;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        method.finish();
    }
}
