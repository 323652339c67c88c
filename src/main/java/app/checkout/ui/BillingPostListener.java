/*
 * Handles a pick in a single-choice list dialog on the billing address form. The checked row's
 * position is the only input, passed through params.names() to choose one nested entry of params.
 * That entry and the address are handed to MSBillingAddress.fillFormFromAddress. A JSONException
 * during the lookup or fill is caught and its stack trace printed; nothing is rethrown.
 */
package app.checkout.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.weltaren.collectors.missingStickers.PurchaseProcess.MSBillingAddress;

import org.json.JSONException;

public class BillingPostListener implements DialogInterface.OnClickListener {
    public final MSBillingAddress address;
    public final m.a.c_2 params;

    public BillingPostListener(final MSBillingAddress addressParam, final m.a.c_2 paramsParam) {
        address = addressParam;
        params = paramsParam;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        try {
            final ListView listView = ((AlertDialog) dialog).getListView();
            // The which argument is ignored; the position of the checked row alone decides which
            // entry is used.
            final int checkedItemPosition = listView.getCheckedItemPosition();
            MSBillingAddress.fillFormFromAddress(address, params.getJSONObject(params.names().g(checkedItemPosition)));
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }
}
