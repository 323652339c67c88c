/*
 * Passes the picked day, month and year to the add-sticker screen's setBirthDate, then clears
 * initialized so the birth-date picker can open again. The month arrives zero-based, as DatePicker
 * reports it.
 */
package app.checkout.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.weltaren.collectors.missingStickers.PurchaseProcess.MSAddStickerActivity;

public class BirthDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final MSAddStickerActivity activity;

    public BirthDateSetListener(MSAddStickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        MSAddStickerActivity.setBirthDate(this.activity, day, month, year);
        this.activity.initialized = false;
    }
}
