/*
 * When run, moves the state machine to NetError only if it is still Searching or CloudSearching,
 * so a timeout that fires after the state has moved on has no effect.
 */
package app.scan.tasks;

import com.weltaren.collectors.scanChecklist.ScanCheckListActivity;
import com.weltaren.collectors.scanChecklist.states.ChkStateMachine;

public class SearchTimeoutTask implements Runnable {

    public final ScanCheckListActivity activity;

    public SearchTimeoutTask(ScanCheckListActivity activity){


        this.activity = activity;
    }

    @Override
    public void run() {
        // What state are we in?
        ChkStateMachine stateMachine = activity.stateMachine;
        ChkStateMachine.State s = stateMachine.state;

        if(s == ChkStateMachine.State.Searching || s == ChkStateMachine.State.CloudSearching){
            // Switch to the network error state
            stateMachine.setState(ChkStateMachine.State.NetError);
        }
    }
}
