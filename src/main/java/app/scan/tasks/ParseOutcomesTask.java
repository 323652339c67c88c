/*
 * Builds outcomes from the code string, keeps the ones that ScanCheckListActivity.filterByScore
 * returns, and looks up their ids in the activity's collection. A single unique match goes
 * straight to onStickerScanned. Several matches are stored on the state machine and trigger
 * Disambiguation. No match changes nothing. A JSONException from parsing or lookup is printed and
 * the task ends.
 */
package app.scan.tasks;

import com.weltaren.collectors.scanChecklist.ScanCheckListActivity;
import com.weltaren.collectors.scanChecklist.states.ChkStateMachine;

import java.util.ArrayList;

import org.json.JSONException;

public class ParseOutcomesTask implements Runnable {
    public final ScanCheckListActivity activity;
    public final String code;

    public ParseOutcomesTask(ScanCheckListActivity activity, String code){
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {
        try {
            // Parse JSON outcomes
            m.a.a outcomes = new m.a.a(code);

			String l1 = "OUTCOMES: " + outcomes;

            // Pick the ones with higher score
            m.a.a popular = ScanCheckListActivity.filterByScore(activity, outcomes);

            String l2 = "FILTERED: " + popular;

            // Has single match?
            if(activity.collection != null) {

                // Fill array of ids to search
                ArrayList<String> ids  = new ArrayList<>(popular.length());
                // This loop runs only when activity.collection is set; otherwise the task ends
                // with no state change. The ids keep the filtered order, one id per filtered
                // outcome.
                for(int i = 0; i < popular.length(); i++){
                    ids.add( popular.optJSONObject(i).t("id"));
                }

                // Search..
                ArrayList<m.a.c_2> matching = activity.collection.getUniqueStickers(ids);

                // The size of the list from getUniqueStickers picks the branch: 1 reports that
                // sticker at once, 2 or more start disambiguation, and 0 does nothing.
                if(matching.size() == 1){

                    activity.onStickerScanned(matching.get(0), false);

                } else  if(matching.size() > 1){

                    // Has multiple, disambiguate!
                    ChkStateMachine stateMachine = activity.stateMachine;
                    // ChkOverlayFragment reads stateMachine.listener when it shows Disambiguation,
                    // so the matches are stored before the state is set.
                    stateMachine.listener = new m.a.a(matching);
                    // While the state is Tracking, the matches are stored but the state is left
                    // unchanged.
                    if(stateMachine.state != ChkStateMachine.State.Tracking){
                        stateMachine.setState(ChkStateMachine.State.Disambiguation);
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
