/*
 * Shows an information alert with the translated album-code instructions whenever the bound view
 * is clicked, using the owning fragment for the activity and the OK label.
 */
package app.checkout.ui;

import android.view.View;

import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;

public class AlbumCodeInfoListener implements View.OnClickListener {

    public final AddStickersFragment owner;

    public AlbumCodeInfoListener(AddStickersFragment owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Title and message are translated at click time, not when the listener is built.
        AlertDialogHelper.showDialog(owner.getActivity(),
                LanguageManager.getInstance().translate("alert.generic.info"),
                LanguageManager.getInstance().translate("label.addstickers.album_code_instruction"),
                owner.getString(android.R.string.ok), "", null, null);
    }
}
