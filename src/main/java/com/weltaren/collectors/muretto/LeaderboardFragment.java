/*
 * Lists leaderboard scores in a RecyclerView. The scores arrive as a string argument and are
 * rebuilt into an m.a.a object in onCreate. The host must implement LeaderboardListener, and
 * onAttach stores that host before onCreate and onCreateView run. onCreateView picks a linear or
 * grid layout from the column count and binds a LeaderboardAdapter with the scores and the
 * listener. onAttach and onCreateView both set the leaderboard title and hide the Muretto button
 * when a toolbar exists.
 */
package com.weltaren.collectors.muretto;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ToolbarFragment;
import d.i.a.leaderboard.LeaderboardAdapter;
import app.analytics.AnalyticsTracker;
import app.i18n.LanguageManager;

import com.weltaren.collectors.R;

import m.a.c_2;

import org.json.JSONException;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link LeaderboardListener}
 * interface.
 */
public class LeaderboardFragment extends ToolbarFragment {

    /**
     * Must match the key that GameMurettoActivity puts in the bundle.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";

    /**
     * The default of 2 applies only when there are no arguments. With arguments but no key, getInt
     * returns 0, which later selects a linear layout.
     */
    public int mColumnCount = 2;
    public LeaderboardListener mListener;

    /**
     * Stays null if the "scores" argument fails to parse, and is then passed to the adapter as
     * null.
     */
    public m.a.a mScores = null;

    public static final String TAG = LeaderboardFragment.class.getSimpleName();

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public LeaderboardFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Arguments survive fragment re-creation, so both values are restored on each
            // onCreate.
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
            String scoresString = getArguments().getString("scores");
            try {
                mScores = new m.a.a(scoresString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_leaderboard_list, container, false);

        // Set the adapter
        if (view.findViewById(R.id.list) instanceof RecyclerView) {
            Context context = view.findViewById(R.id.list).getContext();
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
            // A count of 0 or 1 gives a single-column list. The 2 sent by GameMurettoActivity
            // gives a two-column grid.
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }
            recyclerView.setAdapter(new LeaderboardAdapter(mScores, mListener));
        }

        if( toolbar != null){
            toolbar.setTitle(LanguageManager.getInstance().translate("label.muretto.leaderbord.title.label"));
            toolbar.setBackButtonVisible(true);
            toolbar.setMurettoButtonVisible(false);
        }
        //Analytics
        try {
            // Any exception from screen tracking is caught, so view creation still returns the
            // view.
            AnalyticsTracker.trackScreen(getActivity(), "MurettoLeaderboard");
        } catch (Exception e){

            e.getLocalizedMessage();
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that lacks the interface fails with a RuntimeException at attach time, before any
        // view exists.
        if (context instanceof LeaderboardListener) {
            mListener = (LeaderboardListener) context;
        } else {
            throw new RuntimeException(context.toString()
                + " must implement OnListFragmentInteractionListener");
        }

        if( toolbar != null){
            toolbar.setTitle(LanguageManager.getInstance().translate("label.muretto.leaderbord.title.label"));
            toolbar.setBackButtonVisible(true);
            toolbar.setMurettoButtonVisible(false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is cleared so the detached fragment no longer references its host activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface LeaderboardListener {
        /**
         * Called with the c_2 object of the selected item.
         */
        void onItemSelected(c_2 item);
    }

}
