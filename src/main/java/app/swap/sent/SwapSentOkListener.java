/*
 * OK-button listener for SwapSentDetailFragment's error dialog; its constructor and onClick do
 * nothing.
 */
package app.swap.sent;

import android.content.DialogInterface;

public class SwapSentOkListener implements DialogInterface.OnClickListener {
    public SwapSentOkListener(SwapSentDetailFragment detailFragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
