/*
 * Answers "No" of the cancel dialog by doing nothing; the constructor takes the detail fragment as
 * the "Yes" listener does, but keeps nothing.
 */
package app.swap.sent;

import android.content.DialogInterface;

/**
 * "No" of the cancel-swap dialog. Nothing to do: the dialog closes itself and the swap stays.
 */
public class CancelSentClickListener implements DialogInterface.OnClickListener {
    public CancelSentClickListener(SwapSentDetailFragment detailFragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
