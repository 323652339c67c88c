/*
 * Copies a checkbox's state into the amount of the form field at index, as "true" or "false", on
 * every click.
 */
package app.checkout.ui;

import android.view.View;
import android.widget.CheckBox;

import com.weltaren.collectors.missingStickers.PurchaseProcess.MSBillingAddress;

public class OptionCheckListener implements View.OnClickListener {

    public final MSBillingAddress address;
    public final CheckBox checkBox;
    public final int index;

    public OptionCheckListener(MSBillingAddress address, CheckBox checkBox, int index) {
        this.address = address;
        this.checkBox = checkBox;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // isChecked already reflects the toggle caused by this click.
        if (checkBox.isChecked())
            address.formFields.get(index).amount = "true";
        else
            address.formFields.get(index).amount = "false";
    }
}
