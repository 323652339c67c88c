// Stand-in for the month/year picker dialog (d.k.a.c_2): a Builder (a) made with the activity, the
// listener (b_2) and the year and month shown first, with the latest year (g) and the title (h);
// a() builds the dialog. The framework's AlertDialog and NumberPickers do the work; on OK the
// listener gets the chosen month (0-11) and year.
package d.k.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class c_2 {

    /** Told the month (0-11) and the year chosen. */
    public interface b_2 {
        void a(int selectedMonth, int selectedYear);
    }

    public static class a {
        public final Activity activity;
        public final b_2 listener;
        public final int year;
        public final int month;
        /** Latest year offered. */
        public int g = Calendar.getInstance().get(Calendar.YEAR);
        /** Title; none when empty. */
        public String h = "";

        public a(Activity activity, b_2 listener, int year, int month) {
            this.activity = activity;
            this.listener = listener;
            this.year = year;
            this.month = month;
        }

        public Dialog a() {
            final NumberPicker monthPicker = new NumberPicker(activity);
            monthPicker.setMinValue(0);
            monthPicker.setMaxValue(11);
            String[] months = new String[12];
            System.arraycopy(new DateFormatSymbols().getShortMonths(), 0, months, 0, 12);
            monthPicker.setDisplayedValues(months);
            monthPicker.setValue(Math.max(0, Math.min(11, month)));

            final NumberPicker yearPicker = new NumberPicker(activity);
            yearPicker.setMinValue(1900);
            yearPicker.setMaxValue(Math.max(1900, g));
            yearPicker.setValue(Math.max(1900, Math.min(yearPicker.getMaxValue(), year)));

            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.addView(monthPicker);
            layout.addView(yearPicker);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setView(layout)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.a(monthPicker.getValue(), yearPicker.getValue());
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null);
            if (h != null && h.length() > 0) {
                builder.setTitle(h);
            }
            return builder.create();
        }
    }
}
