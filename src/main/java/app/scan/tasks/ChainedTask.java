/*
 * Runs onDone when one was given and does nothing else, so a null onDone makes the task empty.
 */
package app.scan.tasks;

import com.weltaren.collectors.scanChecklist.ScanCheckListActivity;

public class ChainedTask  implements Runnable {

    public final Runnable onDone;
    public ChainedTask(ScanCheckListActivity activity, Runnable onDone){
        this.onDone = onDone;
    }

    @Override
    public void run() {

        if(onDone != null){
            onDone.run();
        }
    }

}
