/*
 * Handles a country pick in a single-choice dialog on the billing address form. The checked
 * position becomes countryIndex and picks a code from countryKeys, which goes into the form field
 * at the captured index, the view and countryCode before findCountryId resolves it. When an
 * earlier country was set and differs, every filled region_id field is cleared so a region of the
 * old country is not kept. Regions are then reloaded and the form redrawn.
 */
package app.checkout.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.weltaren.collectors.missingStickers.PurchaseProcess.MSBillingAddress;

public class BillingRegionListener implements DialogInterface.OnClickListener {
    public final MSBillingAddress address;
    public final int index;
    public final TextView view;

    public BillingRegionListener(final MSBillingAddress addressParam, final int indexParam, final TextView viewParam) {
        address = addressParam;
        index = indexParam;
        view = viewParam;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        final ListView listView = ((AlertDialog) dialog).getListView();
        address.countryIndex = listView.getCheckedItemPosition();
        final String countryCode = address.countryKeys.get(address.countryIndex);
        // Captured before the overwrite below, since it is the only way to tell whether the
        // country changed.
        final String previousCountryCode = address.formFields.get(index).amount;
        address.formFields.get(index).amount = countryCode;
        view.setText(countryCode);
        address.countryCode = countryCode;
        address.findCountryId(countryCode);
        final String countryChosen = address.countryCode;
        // The comparison ignores case: previous "IT" and chosen "it" keep the region, previous
        // "IT" and chosen "FR" clear it. A null previous value, meaning no earlier pick, leaves
        // regions untouched.
        if (previousCountryCode != null && !previousCountryCode.equalsIgnoreCase(countryChosen)) {
//pulisco la regione
            for (final PurchaseItem field : address.formFields) {
                if (field.id.equalsIgnoreCase("region_id") && field.amount != null) {
                    field.amount = null;
                }
            }
        }
        // Runs on every pick, even when the same country is chosen again, and after the region
        // fields are cleared so the redraw shows them empty.
        address.loadRegions();
        address.refreshForm();
    }
}
