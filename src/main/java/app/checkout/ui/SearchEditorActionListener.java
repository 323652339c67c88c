/*
 * Makes the enter key on the sticker input do the same as the search button, adding the typed code
 * through validateAndAddSticker.
 */
package app.checkout.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final AddStickersFragment owner;

    public SearchEditorActionListener(AddStickersFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // On the enter key, do the same as clicking on the search button
        if (actionId == EditorInfo.IME_NULL) {
            // event is null for some editor actions; accepting only key-down otherwise stops a
            // single press from adding the code twice.
            if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                    && owner.views.stickerIdInput.getText() != null) {
                String code = String.valueOf(owner.views.stickerIdInput.getText());
                AddStickersFragment.validateAndAddSticker(owner, code, true, true);
            }
            // Consumes IME_NULL even when nothing was added; other actions return false so default
            // handling runs.
            return true;
        }
        return false;

    }
}
