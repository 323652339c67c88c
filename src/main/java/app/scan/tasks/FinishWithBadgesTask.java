package app.scan.tasks;

import android.app.Activity;
import android.content.Intent;

import com.weltaren.collectors.collection.CollectionActivity;
import com.weltaren.collectors.scanChecklist.ScanCheckListActivity;

/**
 * Closes the scan screen with an "open.badges" action as its result, then runs onDone if one was
 * given.
 */
public class FinishWithBadgesTask implements Runnable {

    public final ScanCheckListActivity activity;
    public final Runnable onDone;

    public FinishWithBadgesTask(ScanCheckListActivity activity, Runnable onDone){
        this.activity = activity;
        this.onDone = onDone;
    }

    @Override
    public void run() {
        Activity a = activity;
        int resultCode = CollectionActivity.SWITCH_TAB_RESULT;
        Intent data = new Intent();
        data.putExtra("action", "open.badges");

        // Set result and finish
        a.setResult(8880, data);
        activity.finish();

        // onDone runs after finish() has been called.
        if(onDone != null){
            onDone.run();
        }
    }
}
