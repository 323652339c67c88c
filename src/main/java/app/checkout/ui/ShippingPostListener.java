/*
 * Handles a pick in a single-choice list dialog on the shipping address form. The checked row's
 * position is passed through params.names() to choose one nested entry of params. That entry and
 * the address are handed to MSShippingAddress.fillForm. A JSONException during the lookup or fill
 * is caught and its stack trace printed; nothing is rethrown.
 */
package app.checkout.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.weltaren.collectors.missingStickers.PurchaseProcess.MSShippingAddress;

import org.json.JSONException;

public class ShippingPostListener implements DialogInterface.OnClickListener {
    public final MSShippingAddress address;
    public final m.a.c_2 params;

    public ShippingPostListener(final MSShippingAddress addressParam, final m.a.c_2 paramsParam) {
        address = addressParam;
        params = paramsParam;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        try {
            final ListView listView = ((AlertDialog) dialog).getListView();
            // The which argument is ignored; only the checked row's position decides which entry
            // fills the form.
            final int checkedItemPosition = listView.getCheckedItemPosition();
            MSShippingAddress.fillForm(address, params.getJSONObject(params.names().g(checkedItemPosition)));
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }
}
