package d.i.a.leaderboard;

import android.view.View;

import com.weltaren.collectors.muretto.LeaderboardFragment;

/**
 * Forwards clicks on a score row to the leaderboard listener,
 * passing the selected score item
 */
public class ScoreClickListener implements View.OnClickListener {

    public final LeaderboardAdapter adapter;
    public final LeaderboardAdapter.ScoreHolder holder;

    public ScoreClickListener(LeaderboardAdapter debugLogsAdapter, LeaderboardAdapter.ScoreHolder holder) {
        // instancing adapter
        this.adapter = debugLogsAdapter;
        // instancing items
        this.holder = holder;
    }

    /**
     * Reads the holder's item and the adapter's listener at click time, so a rebound holder
     * forwards its current item. A null listener ignores the click.
     */
    @Override
    public void onClick(View v) {
        LeaderboardFragment.LeaderboardListener listener = adapter.listener;
        if (listener != null) {
            // notify listener
            listener.onItemSelected(holder.scoreJson);
        }
    }
}
