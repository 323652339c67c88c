/*
 * Opens a date picker for the birth date when the field is tapped, starting at the stored
 * birthDate or at today. The activity's initialized flag keeps pickers from stacking: it is set
 * once a picker opens, and cleared by the set and cancel listeners attached here.
 */
package app.checkout.ui;

import android.app.DatePickerDialog;
import android.view.View;

import com.weltaren.collectors.R;
import com.weltaren.collectors.missingStickers.PurchaseProcess.MSAddStickerActivity;

import java.util.Calendar;

/**
 * When clicked shows a date picker dialog
 */
public class BirthDateClickListener implements View.OnClickListener {
    public final MSAddStickerActivity activity;

    public BirthDateClickListener(MSAddStickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // While a picker is already open, further taps do nothing.
        if(!this.activity.initialized) {
            Calendar now = Calendar.getInstance();
            Calendar mCalendar = this.activity.birthDate == null ? now : this.activity.birthDate;
            DatePickerDialog dpDialog = new DatePickerDialog(this.activity, R.style.CalendarDialogTheme,
                    new BirthDateSetListener(this.activity),
                    mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                    mCalendar.get(Calendar.DAY_OF_MONTH));
            dpDialog.setTitle(null);
            // Future dates cannot be picked, and the limit is the moment of this click.
            dpDialog.getDatePicker().setMaxDate(now.getTimeInMillis());
            dpDialog.setOnCancelListener(new BirthDateCancelListener(this.activity));
            dpDialog.show();
            // Set after show, so repeated taps are ignored until the dialog is set or cancelled.
            this.activity.initialized = true;
        }
    }
}
