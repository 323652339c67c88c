/*
 * Dialog button handler that cancels whichever dialog it is attached to; the adapter passed to the
 * constructor is not kept.
 */
package app.checkout.ui;

import android.content.DialogInterface;

public class CancelDialogListener implements DialogInterface.OnClickListener {


    public CancelDialogListener(ShippingMethodAdapter shippingMethodAdapter) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        dialogInterface.cancel();
    }
}
