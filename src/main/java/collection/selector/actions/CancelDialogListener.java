/*
 * Handles a dialog button by cancelling the dialog, then hiding the collection loader of the
 * activity held by the pager adapter.
 */
package collection.selector.actions;

import android.content.DialogInterface;

import com.weltaren.collectors.BaseFragmentActivity;
import com.weltaren.collectors.collectionSelector.CollectionPagerAdapter;

public class CancelDialogListener implements DialogInterface.OnClickListener {
    public final CollectionPagerAdapter pagerAdapter;

    public CancelDialogListener(CollectionPagerAdapter pagerAdapter) {

        this.pagerAdapter = pagerAdapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();

        // The cast requires the adapter's activity to be a BaseFragmentActivity; any other type
        // throws ClassCastException.
        BaseFragmentActivity activity = (BaseFragmentActivity) this.pagerAdapter.activity;
        activity.hideCollectionLoader();

    }
}
