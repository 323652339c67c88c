/*
 * Handles the gender dialog on AddStickersFragment. Position 0 shows the translated male label and
 * sets isMale 1, genderSelected 0 and gender "M". Any other position shows the female label and
 * sets isMale 0, genderSelected 1 and gender "F". SubmitFormListener later reads the placeholder
 * text and these flags to validate and build the gender option.
 */
package app.checkout.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import app.i18n.LanguageManager;

public class GenderDialogListener2 implements DialogInterface.OnClickListener {
    public final AddStickersFragment fragment;

    public GenderDialogListener2(final AddStickersFragment fragmentParam) {
        fragment = fragmentParam;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        final ListView listView = ((AlertDialog) dialog).getListView();
        final int checkedItemPosition = listView.getCheckedItemPosition();
        // Only position 0 counts as male; every other value, including -1 when no row is checked,
        // falls to the female branch.
        if (checkedItemPosition == 0) {
            // Filling the placeholder is what satisfies the required-gender check, which tests
            // only that its text is not empty.
            fragment.views.genderPlaceholder.setText(LanguageManager.getInstance().translate("label.gender.male"));
            fragment.isMale = 1;
            fragment.genderSelected = 0;
            fragment.gender = "M";
        } else {
            fragment.views.genderPlaceholder.setText(LanguageManager.getInstance().translate("label.gender.female"));
            fragment.genderSelected = 1;
            fragment.isMale = 0;
            fragment.gender = "F";
        }
    }
}
