/*
 * Handles Done on the shipping address's country choice dialog. It reads the checked position,
 * takes the code at that position in validCountryCodes, and writes it into the form field and its
 * text view. It then selects that country on the address, reloads the region list and rebuilds the
 * form.
 */
package app.checkout.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.weltaren.collectors.missingStickers.PurchaseProcess.MSShippingAddress;

public class RegionChoiceListener implements DialogInterface.OnClickListener {
    public final MSShippingAddress address;
    public final int index;
    public final TextView view;

    public RegionChoiceListener(MSShippingAddress address, int index, TextView view) {
        this.address = address;
        this.index = index;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        AlertDialog alert = (AlertDialog) dialog;
        // The checked position indexes validCountryCodes, so the dialog's items must have been
        // built in that list's order.
        address.selectedIndex = alert.getListView().getCheckedItemPosition();
        String region = address.validCountryCodes.get(address.selectedIndex);
        // The old value is read before it is overwritten, because the check below compares against
        // it.
        String before = address.formFields.get(index).amount;
        address.formFields.get(index).amount = region;
        view.setText(region);

        address.countryCode = region;
        address.selectCountry(region);

        // The comparison uses countryCode as it stands after selectCountry has run.
        String newRegion = address.countryCode;
        // A changed selection clears the previously chosen region
        if (before != null && !before.equalsIgnoreCase(newRegion)) {
            for (PurchaseItem field : address.formFields) {
                if (field.id.equalsIgnoreCase("region_id") && field.amount != null) {
                    field.amount = null;
                }
            }
        }
        // Regions are reloaded for the new country before the form is rebuilt, so the rebuilt
        // region field has that country's choices.
        address.loadRegions();
        address.rebuildForm();
    }
}
