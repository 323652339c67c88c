/*
 * Handles a pick in a single-choice dialog of gender values on a billing address form. The checked
 * row's position becomes genderIndex and picks a key from genderKeys. That key is written into the
 * form field at the captured index, shown in the view and stored as genderValue. It is then
 * resolved through findGenderId, and finally the form is redrawn with refreshForm.
 */
package app.checkout.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.weltaren.collectors.missingStickers.PurchaseProcess.MSBillingAddress;

public class BillingCityListener implements DialogInterface.OnClickListener {
    public final MSBillingAddress address;
    public final int index;
    public final TextView view;

    public BillingCityListener(final MSBillingAddress addressParam, final int indexParam, final TextView viewParam) {
        address = addressParam;
        index = indexParam;
        view = viewParam;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        final ListView listView = ((AlertDialog) dialog).getListView();
        // The checked row is read from the list, not from the which argument. A row must be
        // checked: with none, the position is -1 and the genderKeys lookup below throws.
        address.genderIndex = listView.getCheckedItemPosition();
        final String gender = address.genderKeys.get(address.genderIndex);
        final String previousGender = address.formFields.get(index).amount;
        address.formFields.get(index).amount = gender;
        view.setText(gender);
        address.genderValue = gender;
        address.findGenderId(gender);
        address.refreshForm();
    }
}
