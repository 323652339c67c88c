/*
 * Handles the select button on one disambiguation page by passing that page's outcome to the
 * activity's onStickerScanned with false, the same call ParseOutcomesTask makes for a single
 * match. Nothing happens if the adapter has no activity.
 */
package app.scan.tasks.disambiguation;

import android.view.View;

import com.weltaren.collectors.scanChecklist.ScanCheckListActivity;

public class DisambiguationClickListener implements View.OnClickListener {

    public final m.a.c_2 outcome;
    public final DisambiguationPagerAdapter parentAdapter;

    public DisambiguationClickListener(DisambiguationPagerAdapter parentAdapter, m.a.c_2 outcome){
        this.parentAdapter = parentAdapter;
        this.outcome = outcome;
    }

    @Override
    public void onClick(View v) {
        ScanCheckListActivity activity = parentAdapter.activity;
        if(activity != null) {
            activity.onStickerScanned(outcome, false);
        }
    }
}
