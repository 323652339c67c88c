/*
 * Opens a date picker for the billing form's date-of-birth field. The latest date it allows is 18
 * years before today, and a chosen date goes to DateSetListener with the field index and its text
 * view.
 */
package app.checkout.ui;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.TextView;

import com.weltaren.collectors.R;
import com.weltaren.collectors.missingStickers.PurchaseProcess.MSBillingAddress;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class BirthDatePickerClickListener implements View.OnClickListener {
    public final MSBillingAddress address;
    public final TextView view;
    public final int index;

    public BirthDatePickerClickListener(MSBillingAddress address, int index, TextView view) {
        this.address = address;
        this.index = index;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // isSaving is set before the dialog opens, so further taps do nothing until it is cleared.
        // The cancel listener below is given the address for that.
        if (!address.isSaving) {
            address.isSaving = true;
            // The picker opens on today's year, month and day, taken from the device's current
            // date.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Latest selectable date is 18 years before today
            GregorianCalendar init = new GregorianCalendar();
            // Same month and day as today, 18 years earlier, so no later birth date can be picked.
            GregorianCalendar calendar = new GregorianCalendar(init.get(Calendar.YEAR) - 18, init.get(Calendar.MONTH), init.get(Calendar.DAY_OF_MONTH));

            DatePickerDialog dialog = new DatePickerDialog(
                address.activity,
                R.style.CalendarDialogTheme,
                new DateSetListener(address, view, index),
                year, month, day);

            dialog.setTitle(null);
            // setMaxDate takes milliseconds since the epoch, which getTimeInMillis supplies.
            dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
            dialog.setOnCancelListener(new BillingCancelListener(address));
            dialog.show();
        }
    }
}
