/*
 * Opens a date picker that starts at today and cannot go past today, but only when the owning
 * fragment's cartBusy flag is clear. The picked date is handled by BirthDateSetListener2 and
 * cancelling by DialogCancelListener, both given the same fragment.
 */
package app.checkout.ui;

import android.app.DatePickerDialog;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DatePickerClickListener implements View.OnClickListener {

    public final AddStickersFragment owner;

    public DatePickerClickListener(AddStickersFragment owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        // The flag is set before the dialog opens, so repeated taps while a picker is open do
        // nothing; nothing in this listener clears it.
        if (!owner.cartBusy) {
            owner.cartBusy = true;
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String formattedDate = df.format(Calendar.getInstance().getTime());


            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(owner.getActivity(), new BirthDateSetListener2(owner), year, month, day);
            datePickerDialog.setTitle(null);
            // The cap is the current moment, so future dates cannot be chosen.
            datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
            datePickerDialog.setOnCancelListener(new DialogCancelListener(owner));
            datePickerDialog.show();
        }
    }
}
