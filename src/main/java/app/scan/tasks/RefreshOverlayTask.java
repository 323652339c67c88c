/*
 * Logs the state machine's current product and reports it again through onStickerScanned with
 * true, so stateMachine and product must both be set when this runs.
 */
package app.scan.tasks;

import com.weltaren.collectors.scanChecklist.ScanCheckListActivity;

public class RefreshOverlayTask implements Runnable {

    public final ScanCheckListActivity activity;

    public RefreshOverlayTask(ScanCheckListActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.logScan(activity.stateMachine.product, false);
        activity.onStickerScanned(activity.stateMachine.product, true);
    }
}
