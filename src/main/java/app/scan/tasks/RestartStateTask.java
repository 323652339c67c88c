/*
 * Puts the activity's state machine back into Start; requireNonNull makes a missing state machine
 * fail here at once with a NullPointerException.
 */
package app.scan.tasks;

import com.weltaren.collectors.scanChecklist.ScanCheckListActivity;
import com.weltaren.collectors.scanChecklist.states.ChkStateMachine;

import java.util.Objects;

public class RestartStateTask  implements Runnable {
    public final ScanCheckListActivity activity;

    public RestartStateTask(ScanCheckListActivity activity){
        this.activity = activity;
    }
    @Override
    public void run() {

        Objects.requireNonNull(activity.stateMachine).setState(ChkStateMachine.State.Start);
    }
}
