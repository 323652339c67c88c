/*
 * On a click of the search button, passes the input text as a sticker code to
 * validateAndAddSticker with both flags true.
 */
package app.checkout.ui;

import android.view.View;

public class SearchClickListener implements View.OnClickListener {
    public final AddStickersFragment owner;

    public SearchClickListener(AddStickersFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Guards only against null text; an empty string is still passed on for validation.
        if (owner.views.stickerIdInput.getText() != null) {
            String code = String.valueOf(owner.views.stickerIdInput.getText());
            AddStickersFragment.validateAndAddSticker(owner, code, true, true);
        }
    }
}
