/*
 * Handles a region pick in a single-choice dialog on the billing address form. The checked
 * position becomes regionIndex and picks a key from regionKeys. That key is shown in the view,
 * written into the form field at the captured index, stored as regionName and resolved with
 * findRegionId. Unlike the country listener, it does not reload data or redraw the form.
 */
package app.checkout.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.weltaren.collectors.missingStickers.PurchaseProcess.MSBillingAddress;

public class BillingSpinnerListener implements DialogInterface.OnClickListener {
    public final MSBillingAddress address;
    public final TextView view;
    public final int index;

    public BillingSpinnerListener(final MSBillingAddress addressParam, final TextView viewParam, final int indexParam) {
        address = addressParam;
        view = viewParam;
        index = indexParam;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        final ListView listView = ((AlertDialog) dialog).getListView();
        address.regionIndex = listView.getCheckedItemPosition();
        final String shortName = address.regionKeys.get(address.regionIndex);
        view.setText(shortName);
        // Writes by the index captured at construction, so that index must still point at the
        // region field when the click arrives.
        address.formFields.get(index).amount = shortName;
        address.regionName = shortName;
        address.findRegionId(shortName);
    }
}
