/*
 * Ends the scan activity with SWITCH_TAB_RESULT and an intent whose action extra is open.badges,
 * then runs onDone if one was given.
 */
package app.scan.tasks;

import android.content.Intent;

import com.weltaren.collectors.collection.CollectionActivity;
import com.weltaren.collectors.scanChecklist.ScanCheckListActivity;

public class FinishWithBadgesTask implements Runnable {

    public final ScanCheckListActivity activity;
    public final Runnable onDone;

    public FinishWithBadgesTask(ScanCheckListActivity activity, Runnable onDone){
        this.activity = activity;
        this.onDone = onDone;
    }

    @Override
    public void run() {
        Intent data = new Intent();
        data.putExtra("action", "open.badges");

        // Set result and finish
        activity.setResult(CollectionActivity.SWITCH_TAB_RESULT, data);
        activity.finish();

        // finish only asks for the activity to end, so onDone still runs within this same call.
        if(onDone != null){
            onDone.run();
        }
    }
}
