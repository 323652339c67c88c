package d.i.a.ranking;

import app.analytics.AnalyticsTracker;

import com.google.android.material.tabs.TabLayout;
import com.weltaren.collectors.ranking.RankingActivity;

public class TabSelectedListener implements TabLayout.OnTabSelectedListener {

    public final RankingActivity activity;

    public TabSelectedListener(RankingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tab != null) {
            // selectedRange takes the tab's position before the test. A value of 0 is tracked as "Over All",
            // any other value as "Last Month"; a null tab changes nothing.
            if ((activity.selectedRange = tab.getPosition()) == 0) {
                AnalyticsTracker.trackScreen(activity, "Over All");
            } else {
                AnalyticsTracker.trackScreen(activity, "Last Month");
            }
        }
    }

    @Override public void onTabUnselected(TabLayout.Tab tab) { }

    @Override public void onTabReselected(TabLayout.Tab tab) { }
}
