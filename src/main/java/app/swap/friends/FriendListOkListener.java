/*
 * OK-button listener for FriendListFragment's error dialog; its constructor and onClick do
 * nothing.
 */
package app.swap.friends;

import android.content.DialogInterface;

public class FriendListOkListener implements DialogInterface.OnClickListener {
    public FriendListOkListener(FriendListFragment friendListFragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
