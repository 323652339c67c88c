/*
 * Negative-button handler for the swap confirmation dialog; pressing it does nothing beyond the
 * dialog closing.
 */
package swap.friend.detail;

import android.content.DialogInterface;

public class CancelSwapListener implements DialogInterface.OnClickListener {
    public CancelSwapListener(FriendDetailFragment friendDetailFragment) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
