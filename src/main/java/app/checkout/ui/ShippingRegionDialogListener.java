/*
 * On tap, lists the shipping screen's validCountryCodes in a single-choice dialog that starts at
 * selectedIndex. A RegionChoiceListener for the same screen, field index and view handles Done.
 * Item taps only move the check mark, and Done is the only button.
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
 * Shows the region dialog picker
 */
public class ShippingRegionDialogListener implements View.OnClickListener {
    public final MSShippingAddress shippingAddress;
    public final int optionIndex;
    public final TextView optionView;

    public ShippingRegionDialogListener(MSShippingAddress shippingAddress, int optionIndex, TextView optionView) {
        this.shippingAddress = shippingAddress;
        this.optionIndex = optionIndex;
        this.optionView = optionView;
    }


    @Override
    public void onClick(View view) {
        final MSShippingAddress shippingAddressInstance = this.shippingAddress;
        final int optionIndex = this.optionIndex;
        final TextView optionView = this.optionView;
        // Items keep the list's order, so dialog positions line up with indexes into
        // validCountryCodes.
        CharSequence[] items = shippingAddressInstance.validCountryCodes.toArray(new CharSequence[shippingAddressInstance.validCountryCodes.size()]);

        AlertDialog.Builder x = new AlertDialog.Builder(shippingAddressInstance.activity);
        // A selectedIndex of 999 is turned into 0 and written back to the screen, so the first
        // entry starts checked.
        if(shippingAddressInstance.selectedIndex == 999){
            shippingAddressInstance.selectedIndex = 0;
        }
        // No item listener is given, so the choice reaches RegionChoiceListener only through Done.
        x.setSingleChoiceItems(items, shippingAddressInstance.selectedIndex, null)
                .setPositiveButton(LanguageManager.getInstance().translate("button.done"),new RegionChoiceListener(shippingAddressInstance, optionIndex, optionView));
        AlertDialog dialog = x.create();
        // Window sizing and centring are applied to the created dialog before it is shown.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }
}
