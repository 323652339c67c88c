/*
 * Resets the billing address's isSaving flag to false when the dialog it is attached to is
 * cancelled. Android calls onCancel for back presses, touches outside the dialog or cancel(), but
 * not for a plain dismiss().
 */
package app.checkout.ui;

import android.content.DialogInterface;

import com.weltaren.collectors.missingStickers.PurchaseProcess.MSBillingAddress;

public class BillingCancelListener implements DialogInterface.OnCancelListener {

    public final MSBillingAddress address;

    public BillingCancelListener(final MSBillingAddress addressPar) {
        address = addressPar;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        address.isSaving = false;
    }
}
