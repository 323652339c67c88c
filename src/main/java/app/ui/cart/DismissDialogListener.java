/*
 * Dialog button handler that cancels the dialog and then hides the cart activity's loader, leaving
 * the cart otherwise unchanged.
 */
package app.ui.cart;

import android.content.DialogInterface;

import com.weltaren.collectors.cart.CartActivity;

public class DismissDialogListener implements DialogInterface.OnClickListener {
    public final CartActivity activity;

    public DismissDialogListener(CartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.activity.hideCollectionLoader();
    }
}
