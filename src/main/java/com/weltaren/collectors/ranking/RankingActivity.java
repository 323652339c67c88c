/*
 * Shows two ranking pages, over-all and last-month, as tabs over a ViewPager, and builds a
 * plain-text share intent for the selected page. onCreate creates one RankingFragment per
 * RANKING_RANGE, each with an argument bundle holding its description, the login state and its
 * range. It adds the fragments to RankingPagerAdapter in enum order, so a range's ordinal is also
 * its page index. selectedRange holds that index, and openCollectionSelector reads it to pick the
 * share title and the fragment whose position and scan count go into the text. updateToolbar reads
 * the current collection from the application and sets the toolbar from it and from the login
 * state.
 */
package com.weltaren.collectors.ranking;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.weltaren.collectors.BaseFragmentActivity;
import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;
import com.weltaren.collectors.loginsystem.LoginFactory;
import com.weltaren.common.FloatingButtons;
import com.weltaren.common.data.Collection;

import auth.AuthService;
import d.i.a.ranking.RankingFragment;
import d.i.a.ranking.TabSelectedListener;
import app.analytics.AnalyticsTracker;
import app.i18n.LanguageManager;

import java.util.ArrayList;
import java.util.List;

public class RankingActivity extends BaseFragmentActivity {

	public static final String TAG = RankingActivity.class.getSimpleName();
	public ViewPager viewPager;
	public RankingPagerAdapter pagerAdapter;
	public TabLayout tabLayout;
	public Collection collection = null;

	public RankingFragment overAllFragment;
	public RankingFragment lastMonthFragment;

	public enum RANKING_RANGE {
		OVER_ALL,
		LAST_MONTH
	}

	/**
	 * Page index of the chosen range, matching the order pages are added in onCreate: 0 for
	 * OVER_ALL and 1 for LAST_MONTH. openCollectionSelector uses it both to choose the title and
	 * to fetch the fragment.
	 */
	public int selectedRange = RANKING_RANGE.OVER_ALL.ordinal();

	@Override
	public void openCollectionSelector() {
		// Builds a plain-text ACTION_SEND intent and launches it through a chooser.
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		String title = LanguageManager.getInstance().translate("label.ranking.share.title.month.text");
		String titleAll = LanguageManager.getInstance().translate("label.ranking.share.title.over.all.text");
		String message = LanguageManager.getInstance().translate("label.ranking.share.content.my.ranking.text");
		String link = LanguageManager.getInstance().translate("label.ranking.share.context.link.text");

		i.setType("text/plain");
		// The over-all index uses titleAll and any other index uses the month title; with a
		// collection, its title is appended in single quotes.
		title = (selectedRange == RANKING_RANGE.OVER_ALL.ordinal() ? titleAll : title);
		if (collection != null) {
			title = title.concat("'").concat(collection.getTitle()).concat("'");
		}
		String content = "";

		AuthService loginHandler = LoginFactory.getInstance().getLoginHandler();
		// Logged-out users share only the link, because content stays empty and the text becomes a
		// newline followed by the link.
		if (loginHandler != null && loginHandler.isLoggedIn()) {
			// getItem returns the instance stored in the adapter's list, which is the fragment
			// created in onCreate for that range.
			RankingFragment currentFragment = (RankingFragment) pagerAdapter.getItem(selectedRange);
			// The text is message, position, a degree sign, " - ", then total scans; position 3
			// with 120 scans gives "<message>3° - 120".
			content = message.concat(String.valueOf(currentFragment.myPosition)).concat("°").concat(" - ").concat(String.valueOf(currentFragment.myTotalScans));
		}

		i.putExtra(Intent.EXTRA_SUBJECT, title);
		i.putExtra(Intent.EXTRA_TEXT, content.concat("\n").concat(link));
		startActivity(Intent.createChooser(i, LanguageManager.getInstance().translate("label.ranking.share.message.text")));

	}


	public class RankingPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The two lists run in parallel, so index i of titles labels index i of fragments;
		 * onCreate fills both before the adapter is set on the pager.
		 */
		public final List<Fragment> fragments = new ArrayList<>();
		public final List<String> titles = new ArrayList<>();

		public RankingPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// The count follows the list, so it is 2 once onCreate has added both pages.
			return this.fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return this.fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return titles.get(position);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		active=false;
		setContentView(R.layout.activity_ranking);
		this.viewPager = (ViewPager) findViewById(R.id.viewpager);

		this.tabLayout = (TabLayout) findViewById(R.id.settings_tabs);
		this.tabLayout.addOnTabSelectedListener(new TabSelectedListener(this));

		this.tabLayout.setupWithViewPager(this.viewPager);

		this.pagerAdapter = new RankingPagerAdapter(getSupportFragmentManager());
		AuthService loginHandler = LoginFactory.getInstance().getLoginHandler();
		// The login state is read once here and stored in both fragments' arguments as
		// USER_STATUS_TAG.
		boolean isLoggedIn = false;
		if (loginHandler != null && loginHandler.isLoggedIn()) {
			isLoggedIn = true;
		}

		this.overAllFragment = new RankingFragment();
		Bundle bundle = new Bundle();
		// The uppercased text becomes the tab title, while TITLE_TAG carries the translated
		// description.
		String title = LanguageManager.getInstance().translate("label.ranking.over.all.title").toUpperCase();
		bundle.putString("TITLE_TAG", LanguageManager.getInstance().translate("label.ranking.over.all.descrition"));
		// Both pages get a null DATA_TAG and a TOP_POSITION_TAG of 10 and differ only in text and
		// in the enum stored under DATA_TYPE_TAG.
		bundle.putSerializable("DATA_TAG", null);
		bundle.putBoolean("USER_STATUS_TAG", isLoggedIn);
		bundle.putSerializable("DATA_TYPE_TAG", RANKING_RANGE.OVER_ALL);
		bundle.putInt("TOP_POSITION_TAG", 10);
		this.overAllFragment.setArguments(bundle);
		// Added first, so it is page 0 and matches OVER_ALL's ordinal.
		this.pagerAdapter.fragments.add(overAllFragment);
		this.pagerAdapter.titles.add(title);

		this.lastMonthFragment = new RankingFragment();
		bundle = new Bundle();
		title = LanguageManager.getInstance().translate("label.ranking.last.month.title").toUpperCase();
		bundle.putString("TITLE_TAG", LanguageManager.getInstance().translate("label.ranking.last.month.description"));
		bundle.putSerializable("DATA_TAG", null);
		bundle.putBoolean("USER_STATUS_TAG", isLoggedIn);
		bundle.putSerializable("DATA_TYPE_TAG", RANKING_RANGE.LAST_MONTH);
		bundle.putInt("TOP_POSITION_TAG", 10);
		this.lastMonthFragment.setArguments(bundle);
		// Added second, so it is page 1 and matches LAST_MONTH's ordinal.
		this.pagerAdapter.fragments.add(lastMonthFragment);
		this.pagerAdapter.titles.add(title);



		// viewPager is looked up after setContentView (and again in updateToolbar).
		this.viewPager.setAdapter(this.pagerAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.trackScreen(this, "Ranking");
	}

	@Override
	public void updateToolbar() {
		// The collection read here is also what openCollectionSelector appends to the share title.
		collection = ((MyApplication) getApplication()).collection;
		// Check if the user is logged
		AuthService loginHandler = LoginFactory.getInstance().getLoginHandler();
		boolean isLoggedIn = false;
		if (loginHandler != null && loginHandler.isLoggedIn()) {
			isLoggedIn = true;
		}

		if (toolbar != null) {
			toolbar.setBackButtonVisible(true);
			// The share button is shown only to logged-in users, matching the only case where the
			// share text carries a position.
			toolbar.setShareButtonVisible(isLoggedIn);
			toolbar.setSearchButtonVisible(false);
			if (collection != null) {
				toolbar.setTitle(LanguageManager.getInstance().translate("label.ranking.collection.title"));
			} else {
				toolbar.setTitle(LanguageManager.getInstance().translate("label.ranking.generic.title"));
			}
		}
		this.viewPager = (ViewPager) findViewById(R.id.viewpager);
	}

	@Override
	public boolean shouldReloadCollection() {
		// Always answers true.
		return true;
	}

	@Override
	public FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[] getFloatingButtonTypes() {
		// An empty array, so this screen asks for no floating buttons.
		return new FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[0];
	}

}
