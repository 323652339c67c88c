/*
 * When a dialog is cancelled, clears the fragment's cartBusy flag so it accepts input again.
 */
package app.checkout.ui;

import android.content.DialogInterface;

public class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final AddStickersFragment owner;

    public DialogCancelListener(AddStickersFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.cartBusy = false;
    }
}
