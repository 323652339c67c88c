/*
 * Handles a region pick in a single-choice dialog on the shipping address form. The checked
 * position becomes pendingIndex and picks a name from regionNames. The same string is shown in the
 * view, written into the form field at the captured index and stored as regionCode. It is then
 * passed to selectRegion.
 */
package app.checkout.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.weltaren.collectors.missingStickers.PurchaseProcess.MSShippingAddress;

public class ShippingSpinnerListener implements DialogInterface.OnClickListener {
    public final MSShippingAddress address;
    public final TextView view;
    public final int index;

    public ShippingSpinnerListener(final MSShippingAddress addressParam, final TextView viewParam, final int indexParam) {
        address = addressParam;
        view = viewParam;
        index = indexParam;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        final ListView listView = ((AlertDialog) dialog).getListView();
        address.pendingIndex = listView.getCheckedItemPosition();
        // A row must be checked: with none the position is -1 and this lookup throws. The value
        // stored as regionCode below is this name, not a separate code.
        final String shippingItem = address.regionNames.get(address.pendingIndex);
        view.setText(shippingItem);
        // Writes by the index captured at construction, so it must still point at the region field
        // when the click arrives.
        address.formFields.get(index).amount = shippingItem;
        address.regionCode = shippingItem;
        address.selectRegion(shippingItem);
    }
}
