/*
 * Sets SWITCH_TAB_RESULT on the activity with an intent whose action extra is open.promocodes,
 * then finishes the activity; unlike the badges task, it takes no follow-up callback.
 */
package app.scan.tasks;

import android.content.Intent;

import com.weltaren.collectors.collection.CollectionActivity;
import com.weltaren.collectors.scanChecklist.ScanCheckListActivity;

public class FinishWithPromocodesTask implements Runnable {

    public final ScanCheckListActivity activity;

    public FinishWithPromocodesTask(ScanCheckListActivity activity){

        this.activity = activity;
    }

    @Override
    public void run() {
        Intent data = new Intent();
        data.putExtra("action", "open.promocodes");

        // Set result and finish
        activity.setResult(CollectionActivity.SWITCH_TAB_RESULT, data);
        activity.finish();
    }
}
