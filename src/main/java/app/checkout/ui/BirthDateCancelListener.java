/*
 * Clears the add-sticker screen's initialized flag when the birth-date picker is cancelled, so the
 * next tap on the date field can open a picker again.
 */
package app.checkout.ui;

import android.content.DialogInterface;

import com.weltaren.collectors.missingStickers.PurchaseProcess.MSAddStickerActivity;

public class BirthDateCancelListener implements DialogInterface.OnCancelListener {
    public final MSAddStickerActivity activity;

    public BirthDateCancelListener(MSAddStickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.initialized = false;
    }
}
