/*
 * Reacts to a finished collection lookup on the add-sticker screen. When a collection arrives, a
 * dialog asks whether to autofill. On yes, the collection's missing entries become sticker codes,
 * which are marked selected in the activity's sticker view. The activity's loader is hidden at the
 * end of onLoaded whether or not a dialog opened, and hidden again after a selection is applied.
 */
package app.checkout.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.collection.CollectionRepository;
import app.i18n.LanguageManager;
import m.a.c_2;

import com.weltaren.collectors.missingStickers.PurchaseProcess.MSAddStickerActivity;
import com.weltaren.common.data.Collection;

import java.util.ArrayList;

/**
 * If a collection is found then present a dialog asking for user confirmation
 * to autofill the stickers
 */
public class AutofillPromptCallback extends CollectionRepository.CollectionCallback {
    /**
     * Screen whose loader and sticker view the dialog buttons drive. It is held for as long as the
     * callback and its dialog listeners live.
     */
    public final MSAddStickerActivity activity;

    public AutofillPromptCallback(MSAddStickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(final Collection collection) {
        // A null collection opens no dialog, and the loader is still hidden after this block.
        if(collection != null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this.activity);
            dialog.setTitle(null);
            dialog.setMessage(LanguageManager.getInstance().translate("label.addsticker.autofill_stickers"))
                    .setPositiveButton(LanguageManager.getInstance().translate("button.yes"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    activity.showCollectionLoader();
                                    // Each entry in missing becomes one code through
                                    // getStickerCode, in list order. An empty list hands an empty
                                    // selection to the view.
                                    ArrayList<c_2> missing = collection.missing;
                                    ArrayList<String> x = new ArrayList<>();
                                    for (c_2 szDescJson : missing) {
                                        x.add(collection.getStickerCode(szDescJson));
                                    }
                                    // The codes are handed over as one list after the loop, so the
                                    // view gets the whole selection in a single call.
                                    activity.stickerView.setSelectedByCode(x);
                                    activity.hideCollectionLoader();
                                }
                            })
                    .setNegativeButton(LanguageManager.getInstance().translate("button.no"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // No only closes the dialog, and the current selection is left
                                    // unchanged.
                                    dialog.cancel();
                                }
                            });
            dialog.show();
        }
        this.activity.hideCollectionLoader();
    }
}
