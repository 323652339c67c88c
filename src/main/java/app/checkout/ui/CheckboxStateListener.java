/*
 * Keeps one shipping form field in step with a checkbox. Each click writes the text "true" or
 * "false" into the amount of the field at optionIndex, according to the box's state after the
 * click.
 */
package app.checkout.ui;

import android.view.View;
import android.widget.CheckBox;

import com.weltaren.collectors.missingStickers.PurchaseProcess.MSShippingAddress;

/**
 * Listens for clicks on a form field checkbox
 * Updates the shipping form field value
 */
public class CheckboxStateListener implements View.OnClickListener {
    public final MSShippingAddress shippingAddress;
    public final CheckBox checkBox;
    /**
     * Index into shippingAddress.formFields of the field this box controls. It must remain valid
     * while the box is shown.
     */
    public final int optionIndex;

    public CheckboxStateListener(MSShippingAddress shippingAddress, CheckBox checkBox, int optionIndex) {
        this.shippingAddress = shippingAddress;
        this.checkBox = checkBox;
        this.optionIndex = optionIndex;
    }

    @Override
    public void onClick(View view) {
        if (checkBox.isChecked()) {
            this.shippingAddress.formFields.get(this.optionIndex).amount = "true";
        } else {
            this.shippingAddress.formFields.get(this.optionIndex).amount = "false";
        }
    }
}
