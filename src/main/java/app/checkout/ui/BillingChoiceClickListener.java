/*
 * Opens a centred single-choice dialog of country names for a billing form field. The address's
 * current country index is preselected, and pressing Done hands the dialog, the field index and
 * its text view to BillingRegionListener.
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

public class BillingChoiceClickListener implements View.OnClickListener {
    public final MSBillingAddress address;
    public final int index;
    public final TextView view;

    public BillingChoiceClickListener(MSBillingAddress address, int index, TextView view) {
        this.address = address;
        this.index = index;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // The dialog's items come from countryKeys in list order, so a choice's position is also
        // its index in countryKeys.
        CharSequence seq[] = address.countryKeys.toArray(new CharSequence[address.countryKeys.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(address.activity);

        // A stored index of 999 is replaced by 0, so the first country is preselected.
        if (address.countryIndex == 999) {
            address.countryIndex = 0;
        }

        // Tapping an item only moves the check mark, because the item listener is null. The choice
        // is read when Done is pressed.
        builder.setSingleChoiceItems(seq, address.countryIndex, null)
            .setPositiveButton(
                LanguageManager.getInstance().translate("button.done"),
                new BillingRegionListener(address, index, view));

        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        dialog.show();
    }
}
