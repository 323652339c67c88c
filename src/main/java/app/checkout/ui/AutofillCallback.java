/*
 * Offers to fill the sticker selection from a loaded collection. When the collection is non-null,
 * it shows a yes/no dialog. On yes, each missing item's sticker code is either matched to a grid
 * position and toggled, or passed through the owner's validation by code. The adapter is then
 * refreshed once.
 */
package app.checkout.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.collection.CollectionRepository;
import m.a.c_2;
import app.i18n.LanguageManager;

import com.weltaren.common.data.Collection;

public class AutofillCallback extends CollectionRepository.CollectionCallback {

    public final AddStickersFragment owner;

    public AutofillCallback(AddStickersFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onLoaded(final Collection collection) {
        // A null collection shows no dialog and changes nothing.
        if (collection != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(owner.getActivity());
            alertDialog.setTitle(null);
            alertDialog.setMessage(LanguageManager.getInstance().translate("label.addsticker.autofill_stickers"))
                    .setPositiveButton(LanguageManager.getInstance().translate("button.yes"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The list is reset from the product first, so that index i in the
                            // available-sticker list matches index i in figurineList when toggling
                            // below.
                            owner.figurineList = owner.product.getDispFigurineList();
                            for (c_2 item : collection.missing) {
                                String code = collection.getStickerCode(item);
                                // A non-blank display description means stickers are picked by
                                // grid position rather than typed by code; this is re-checked for
                                // every missing item.
                                if (owner.product.getPnn_desc_figurine_disp() != null && ! owner.product.getPnn_desc_figurine_disp().trim().equals("")){
                                    // A linear search where the first case-insensitive match wins;
                                    // a code with no match is skipped without any message.
                                    for (int i = 0 ; i < owner.product.getAvailableStickers().size() ; i++){
                                        if (owner.product.getAvailableStickers().get(i).equalsIgnoreCase(code)) {
                                            owner.toggleSticker(owner.figurineList.get(i), false);
                                            break;
                                        }
                                    }
                                }
                                else{
                                    // Without a display description, the code goes through the
                                    // same validation path as manual entry, with both flags false.
                                    AddStickersFragment.validateAndAddSticker(owner, code, false, false);
                                }

                            }
                            // Notified once after the whole loop rather than after each toggle.
                            owner.stickerAdapter.notifyDataSetChanged();
                        }
                    }).setNegativeButton(LanguageManager.getInstance().translate("button.no"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();


        }

    }


}
