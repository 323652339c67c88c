/*
 * A click asks the hosting BaseFragmentActivity to show the login screen, then finishes that
 * activity.
 */
package d.i.a.ranking;

import android.view.View;

import com.weltaren.collectors.BaseFragmentActivity;

public class CloseClickListener implements View.OnClickListener {

    public final RankingFragment fragment;

    public CloseClickListener(RankingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // If the cast or the call throws, finish is skipped and the error is swallowed.
        try {
            ((BaseFragmentActivity) fragment.getActivity()).showLoginScreen();
            fragment.getActivity().finish();
        } catch (Exception e) {
            String debug = RankingFragment.TAG + " - " + e.getLocalizedMessage();
        }
    }
}
