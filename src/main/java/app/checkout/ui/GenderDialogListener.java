/*
 * On click, builds a single-choice dialog with translated male and female labels and a translated
 * Done button. The Done button is handled by GenderDialogListener2 with the owning fragment. The
 * window is sized to its content and centred before it is shown.
 */
package app.checkout.ui;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import app.i18n.LanguageManager;

public class GenderDialogListener implements View.OnClickListener {

    public final AddStickersFragment owner;

    public GenderDialogListener(AddStickersFragment owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        CharSequence[] selectLabels = new CharSequence[]{
                LanguageManager.getInstance().translate("label.gender.male"),
                LanguageManager.getInstance().translate("label.gender.female")
        };
        AlertDialog.Builder genderPickDialog = new AlertDialog.Builder(owner.getActivity());
        // Index 0 preselects male; the null item listener means tapping a row only moves the radio
        // selection and leaves the dialog open.
        genderPickDialog.setSingleChoiceItems(selectLabels, 0, null)
                .setPositiveButton(LanguageManager.getInstance().translate("button.done"), new GenderDialogListener2(owner));

        final AlertDialog dialog = genderPickDialog.create();
        // getWindow is called after create(), so a window exists for setting layout and gravity.
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.show();
    }
}
