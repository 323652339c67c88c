package app.scan.tasks;

import android.app.Activity;
import android.content.Intent;

import com.weltaren.collectors.collection.CollectionActivity;
import com.weltaren.collectors.scanChecklist.ScanCheckListActivity;

/**
 * Same result as the badges task, but with the "open.promocodes" action and no follow-up callback.
 */
public class FinishWithPromocodesTask implements Runnable {

    public final ScanCheckListActivity activity;

    public FinishWithPromocodesTask(ScanCheckListActivity activity){

        this.activity = activity;
    }

    @Override
    public void run() {
        Activity a = activity;
        int resultCode = CollectionActivity.SWITCH_TAB_RESULT;
        Intent data = new Intent();
        data.putExtra("action", "open.promocodes");

        // Set result and finish
        a.setResult(8880, data);
        activity.finish();
    }
}
