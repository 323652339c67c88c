/*
 * Shows a single-choice dialog of the shipping screen's regionNames when the option view is
 * tapped, starting at pendingIndex. Nothing opens when the list is null or empty. A
 * ShippingSpinnerListener, built with the same screen, view and field index, handles the Done
 * button. Tapping an item only moves the check mark.
 */
package app.checkout.ui;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.i18n.LanguageManager;

import com.weltaren.collectors.missingStickers.PurchaseProcess.MSShippingAddress;

/**
 * Listen for shipping option button clicks
 * Opens the option picker dialog when options are available
 */
public class ShippingOptionDialogListener implements View.OnClickListener {
    public final MSShippingAddress shippingAddress;
    public final int optionIndex;
    /**
     * View passed on to the Done listener along with the field index.
     */
    public final TextView optionView;

    public ShippingOptionDialogListener(MSShippingAddress shippingAddress, int optionIndex, TextView optionView) {
        this.shippingAddress = shippingAddress;
        this.optionIndex = optionIndex;
        this.optionView = optionView;
    }

    @Override
    public void onClick(View v) {

        final MSShippingAddress shippingAddressInstance = this.shippingAddress;
        final int optionIndex = this.optionIndex;
        final TextView optionView = this.optionView;
        if(shippingAddressInstance.regionNames != null) {
            if(shippingAddressInstance.regionNames.size() != 0) {
                // Items keep the list's order, so dialog positions match indexes into regionNames.
                CharSequence[] items = shippingAddressInstance.regionNames.toArray(new CharSequence[shippingAddressInstance.regionNames.size()]);

                AlertDialog.Builder x = new AlertDialog.Builder(shippingAddressInstance.activity);
                // A pendingIndex of 999 is reset to 0 and stored back on the screen, so the first
                // entry starts checked.
                if(shippingAddressInstance.pendingIndex == 999){
                    shippingAddressInstance.pendingIndex = 0;
                }
                // No item listener is given, so only the Done button reaches
                // ShippingSpinnerListener.
                x.setSingleChoiceItems(items, shippingAddressInstance.pendingIndex, null)
                        .setPositiveButton(LanguageManager.getInstance().translate("button.done"),new ShippingSpinnerListener(shippingAddressInstance, optionView,  optionIndex));
                AlertDialog dialog = x.create();
                // Layout and gravity are set after create and before show, sizing the window to
                // its content and centring it.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.show();
            }
        }
    }
}
