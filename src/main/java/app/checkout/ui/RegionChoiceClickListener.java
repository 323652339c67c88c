/*
 * Opens a centred single-choice dialog of region names for a billing form field. The address's
 * current region index is preselected, and pressing Done hands the dialog to
 * BillingSpinnerListener with the text view and field index.
 */
package app.checkout.ui;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.weltaren.collectors.missingStickers.PurchaseProcess.MSBillingAddress;

import app.i18n.LanguageManager;

public class RegionChoiceClickListener implements View.OnClickListener {
    public final MSBillingAddress address;
    public final int index;
    public final TextView view;

    public RegionChoiceClickListener(MSBillingAddress address, int index, TextView view) {
        this.address = address;
        this.index = index;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // With no regions loaded, for example before a country has been chosen, the tap does
        // nothing.
        if (address.regionKeys != null && address.regionKeys.size() != 0) {
            // Items follow regionKeys order, so a checked position is an index into regionKeys.
            CharSequence seq[] = address.regionKeys.toArray(new CharSequence[address.regionKeys.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(address.activity);

            // A stored index of 999 becomes 0, so the first region is preselected.
            if (address.regionIndex == 999) {
                address.regionIndex = 0;
            }

            // The item listener is null, so a tap only moves the check mark. The selection is read
            // when Done is pressed.
            builder.setSingleChoiceItems(seq, address.regionIndex, null)
                .setPositiveButton(
                    LanguageManager.getInstance().translate("button.done"),
                    new BillingSpinnerListener(address, view, index));

            AlertDialog dialog = builder.create();
            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            dialog.show();
        }
    }
}
