/*
 * Shows at most ten items from the data source as leaderboard rows. onCreateViewHolder inflates a
 * row into a ScoreHolder that caches its three text views. onBindViewHolder fills position, score
 * and date from the item at that position, stores the item in the holder and attaches a
 * ScoreClickListener. A click passes the holder's stored item to the adapter's listener, so it
 * reports whichever item was last bound to that row.
 */
package d.i.a.leaderboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weltaren.collectors.R;
import com.weltaren.collectors.muretto.LeaderboardFragment;

import m.a.a;
import m.a.c_2;

import org.json.JSONException;

public class LeaderboardAdapter extends RecyclerView.Adapter {

    public final a dataSource;
    public final LeaderboardFragment.LeaderboardListener listener;

    public LeaderboardAdapter(a items, LeaderboardFragment.LeaderboardListener listener) {
        this.dataSource = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Caps the row count at ten: a source of length 25 shows 10 rows, length 3 shows 3, and an
        // empty source shows none.
        return dataSource.length() < 10 ? dataSource.length() : 10;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // get ScoreHolder
        ScoreHolder score = (ScoreHolder)holder;
        try {
            // recover logItem from dataSource
            c_2 logItem = dataSource.getJSONObject(position);
            // The click listener reads the item from here; if fetching the item throws, the holder
            // keeps the item and texts from its previous bind.
            score.scoreJson = logItem;
            // Rows are numbered from one, so position 0 shows "1".
            score.positionView.setText(position + 1 + "");
            score.scoreView.setText(logItem.a("score").toString());
            score.dateView.setText(logItem.a("date").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // define onClickListener
        score.rowView.setOnClickListener(new ScoreClickListener(this, score));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // get rawView
        View rawView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_leaderboard_score, parent, false);
        return new ScoreHolder(rawView);
    }

    public class ScoreHolder extends RecyclerView.ViewHolder {

        public final View rowView;

        public final TextView positionView;
        public final TextView scoreView;
        public final TextView dateView;
        public c_2 scoreJson;

        public ScoreHolder(View root) {
            super(root);
            this.rowView = root;
            this.positionView = (TextView) root.findViewById(R.id.leaderboard_position);
            this.scoreView = (TextView) root.findViewById(R.id.leaderboard_score);
            this.dateView = (TextView) root.findViewById(R.id.leaderboard_date);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + scoreView.getText() + "'";
        }
    }
}
