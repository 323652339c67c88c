/*
 * Dismisses the dialog on any button press; the MSBillingAddress argument is accepted but not
 * stored.
 */
package app.checkout.ui;

import android.content.DialogInterface;

import com.weltaren.collectors.missingStickers.PurchaseProcess.MSBillingAddress;

public class DismissDialogListener implements DialogInterface.OnClickListener {

    public DismissDialogListener(MSBillingAddress activity) { }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
