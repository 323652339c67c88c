/*
 * A Runnable whose constructor and run method both do nothing.
 */
package app.scan.tasks;

import com.weltaren.collectors.scanChecklist.ScanCheckListActivity;

public class NoopTask implements Runnable {

    public NoopTask ( ScanCheckListActivity activity){

    }

    @Override
    public void run() {

    }
}
