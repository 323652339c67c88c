/*
 * Handles a date chosen in a picker for the billing form. It writes the date as year-month-day
 * with two-digit month and day into the form field at index and into the text view. The picked
 * parts and a matching GregorianCalendar are stored on the address, and isSaving is cleared.
 */
package app.checkout.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import com.weltaren.collectors.missingStickers.PurchaseProcess.MSBillingAddress;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.GregorianCalendar;

public class DateSetListener implements DatePickerDialog.OnDateSetListener {

    public final MSBillingAddress address;
    public final TextView view;
    public final int index;

    public DateSetListener(MSBillingAddress address, TextView view, int index) {
        this.address = address;
        this.view = view;
        this.index = index;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        DecimalFormat format = new DecimalFormat("00");
        format.setRoundingMode(RoundingMode.DOWN);
        // index must be within formFields, or get throws.
        PurchaseItem field = address.formFields.get(index);
        // DatePicker months are zero-based
        double month = monthOfYear + 1;
        // For example, monthOfYear 6 becomes 7 and is formatted as "07".
        String monthText = format.format(month);
        double day = dayOfMonth;
        field.amount = year + "-" + monthText + "-" + format.format(day);
        this.view.setText(year + "-" + format.format(month) + "-" + format.format(day));
        address.dobDay = dayOfMonth;
        // The stored month stays zero-based, matching the GregorianCalendar constructor below,
        // while the text shows it one-based.
        address.dobMonth = monthOfYear;
        address.dobYear = year;
        address.dobCalendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        address.isSaving = false;
    }
}
