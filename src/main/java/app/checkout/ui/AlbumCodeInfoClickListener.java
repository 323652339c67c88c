/*
 * Shows an info dialog with the translated album-code instructions when its view is tapped,
 * passing AlertDialogHelper.showDialog an OK label, an empty second label and no listeners.
 */
package app.checkout.ui;

import android.view.View;

import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;
import com.weltaren.collectors.missingStickers.PurchaseProcess.MSAddStickerActivity;

public class AlbumCodeInfoClickListener implements View.OnClickListener {

    public final MSAddStickerActivity activity;

    public AlbumCodeInfoClickListener(MSAddStickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AlertDialogHelper.showDialog(activity, LanguageManager.getInstance().translate("alert.generic.info"),
                LanguageManager.getInstance().translate("label.addstickers.album_code_instruction"),
                activity.getString(android.R.string.ok), "", null, null);
    }
}
