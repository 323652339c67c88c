/*
 * Closes the dialog on a button click and does nothing else. The shipping address passed to the
 * constructor is not kept.
 */
package app.checkout.ui;

import android.content.DialogInterface;

import com.weltaren.collectors.missingStickers.PurchaseProcess.MSShippingAddress;

public class ShippingDismissListener implements DialogInterface.OnClickListener {
    public ShippingDismissListener(final MSShippingAddress addressParam) {
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
