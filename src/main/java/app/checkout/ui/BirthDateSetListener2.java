/*
 * Passes the picked date to the fragment and clears its cartBusy flag, so the fragment accepts
 * input again.
 */
package app.checkout.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

public class BirthDateSetListener2 implements DatePickerDialog.OnDateSetListener {

    public final AddStickersFragment owner;

    public BirthDateSetListener2(AddStickersFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        // The fragment receives day, month, year in that order, and the month is zero-based as
        // DatePicker reports it.
        owner.setDateOfBirth(dayOfMonth, monthOfYear, year);
        owner.cartBusy = false;
    }
}
