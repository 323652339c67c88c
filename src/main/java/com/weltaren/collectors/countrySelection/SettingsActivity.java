/*
 * Hosts a two-tab settings screen where the user picks a language and a country, each shown by a
 * SettingsSelectorFragment inside a ViewPager. onCreate fills each fragment's argument Bundle from
 * LanguageManager or Countries with a translated title, the list of display names and the index of
 * the current code, then wires the apply button and the tab listener. Pressing apply reads a
 * position back from each fragment and maps it to a code by index. A new country is saved to the
 * default SharedPreferences and triggers a logout. A new language goes to LanguageManager. Any
 * applied change sets result 8881 and resultSet, and back simply finishes without applying.
 */
package com.weltaren.collectors.countrySelection;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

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

import app.country.Countries;
import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;
import app.i18n.LanguageManager;
import auth.AuthService;
import settings.picker.SettingsSelectorFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsActivity extends BaseFragmentActivity
{
	public static final String TAG = SettingsActivity.class.getSimpleName();
	/**
	 * onCreate replaces both fragments, and the apply listener reads whichever instances these
	 * fields hold when it is clicked.
	 */
	public SettingsSelectorFragment languageFragment = new SettingsSelectorFragment();
	public SettingsSelectorFragment countryFragment = new SettingsSelectorFragment();
	/**
	 * languageChanged starts true, so a language pick can be applied without visiting its tab.
	 * countryChanged starts false and only the tab listener sets it, so a country pick is applied
	 * only after the tab at a non-zero position has been selected.
	 */
	public boolean languageChanged = true;
	public boolean countryChanged = false;
	public ViewPager viewPager;
	public TabLayout tabLayout;
	/**
	 * Sent to each fragment under "DATA_TYPE_TAG".
	 */
	public static enum DATA_TYPE
	{
		LANGUAGE,COUNTRY;
	}


	public SettingsActivity()
	{
		super();
	}

	@Override
	public void onBackPressed()
	{
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_new);

		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		SettingsPagerAdapter pagerAdapter = new SettingsPagerAdapter(getSupportFragmentManager());

		//LANGUAGE TAB
		languageFragment = new SettingsSelectorFragment();
		Bundle languageFragmentBundle = new Bundle();
		String languageTabTitle = LanguageManager.getInstance().translate("button.language").toUpperCase();
		languageFragmentBundle.putString("TITLE_TAG", LanguageManager.getInstance().translate("label.settings.language.label.title"));
		languageFragmentBundle.putSerializable("DATA_TYPE_TAG",DATA_TYPE.LANGUAGE);
		LanguageManager languageManager = LanguageManager.getInstance();
		// The names are taken in the order of the languages array, and the apply handler turns a
		// fragment position back into a code through getLanguageCodes by the same index, so both
		// must list languages in the same order.
		String[] langs = new String[languageManager.languages.length()];
		for (int i = 0; i < languageManager.languages.length(); i++)
		{
			langs[i] = languageManager.languages.optJSONObject(i).t("name");
		}
		languageFragmentBundle.putSerializable("DATA_TAG", (Serializable) SettingsSelectorFragment.truncateLabels(Arrays.asList(langs)));

		String selectedLanguageCode = LanguageManager.getInstance().currentLanguage;
		// Stays 0 when the current code is not found. For example, codes [en, de, fr] with current
		// "de" give index 1.
		int selectedLanguageIndex = 0;
		String[] languageCodes = LanguageManager.getInstance().getLanguageCodes();
		for (int z = 0; z < languageCodes.length; z += 1)
		{
			if (languageCodes[z].equals(selectedLanguageCode))
			{
				selectedLanguageIndex = z;
				break;
			}
		}

		languageFragmentBundle.putInt("SELECTED_INDEX_TAG", selectedLanguageIndex);
		languageFragment.setArguments(languageFragmentBundle);
		SettingsSelectorFragment languageSelector = languageFragment;
		// The order of the adds fixes the tab order: language at 0 and country at 1, which is the
		// position test the tab listener uses.
		pagerAdapter.fragments.add(languageSelector);
		pagerAdapter.titles.add(languageTabTitle);

		//LOCATION TAB
		countryFragment = new SettingsSelectorFragment();
		Bundle countryFragmentBundle = new Bundle();
		String countryTabTitle = LanguageManager.getInstance().translate("button.country").toUpperCase();
		countryFragmentBundle.putString("TITLE_TAG", LanguageManager.getInstance().translate("label.settings.country.label.title"));
		countryFragmentBundle.putSerializable("DATA_TYPE_TAG",DATA_TYPE.LANGUAGE);
		Countries countries = Countries.getInstance();
		// Built the same way as the language list, and mapped back to a code by index through
		// getCountryCodes when apply is pressed.
		String[] items = new String[countries.countries.length()];
		for (int i = 0; i < countries.countries.length(); i++)
		{
			items[i] = countries.countries.optJSONObject(i).t("name");
		}
		countryFragmentBundle.putSerializable("DATA_TAG", (Serializable) SettingsSelectorFragment.truncateLabels(Arrays.asList(items)));
		String selectedCountryCode = Countries.getInstance().selectedCountry;
		int selectedCountryIndex = 0;
		String[] countryCodes = Countries.getInstance().getCountryCodes();
		for (int i = 0; i < countryCodes.length; i += 1)
		{
			if (countryCodes[i].equals(selectedCountryCode))
			{
				selectedCountryIndex = i;
				break;
			}
		}
		countryFragmentBundle.putInt("SELECTED_INDEX_TAG", selectedCountryIndex);
		countryFragment.setArguments(countryFragmentBundle);
		SettingsSelectorFragment countrySelector = countryFragment;

		pagerAdapter.fragments.add(countrySelector);
		pagerAdapter.titles.add(countryTabTitle);
		// The adapter is attached before setupWithViewPager below, so the tabs are created from
		// its titles.
		viewPager.setAdapter(pagerAdapter);		

		View applyChanges = findViewById(R.id.btn_settings_apply);
		applyChanges.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				boolean requiresRestart = false;
				boolean changed = false;
				try
				{
					// Runs on every apply, even when neither selection changed.
					MyApplication.clearCachedCategories();
					// A position of -1 is read as no selection, and this block is skipped.
					if (countryFragment != null && countryFragment.getSelectedPosition() != -1)
					{
						int countryPosition = countryFragment.getSelectedPosition();
						String selectedCountryCode = Countries.getInstance().getCountryCodes()[countryPosition];
						// A code counts as changed only if it differs from the current one;
						// re-picking the current country changes nothing.
						changed = (selectedCountryCode != null && !selectedCountryCode.equals(Countries.getInstance().selectedCountry));
						if(changed && countryChanged) {
							Countries.getInstance().selectedCountry = selectedCountryCode;
							SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppHelper.appContext);
							SharedPreferences.Editor editPreferences = sharedPreferences.edit();
							editPreferences.putString("preferredLocation", selectedCountryCode);
							// commit writes synchronously, so the new location is stored before
							// the activity finishes.
							editPreferences.commit();

							requiresRestart = true;
						}else{
							//we don't need to update the country
							changed = false;
						}
					}

					if (languageFragment != null && languageFragment.getSelectedPosition() != -1)
					{
						int languagePosition = languageFragment.getSelectedPosition();	
						String selectedLanguageCode = LanguageManager.getInstance().getLanguageCodes()[languagePosition];
						changed = (selectedLanguageCode != null && !selectedLanguageCode.equals(LanguageManager.getInstance().currentLanguage));
						if(changed && languageChanged) {
							LanguageManager.getInstance().setLanguage(selectedLanguageCode);
						}else{
							//we don't need to update the language
							changed = false;
						}
					}

					// Only a country change leads to a logout; a language change alone does not.
					if(requiresRestart) {
						AuthService authService = LoginFactory.getInstance().getLoginHandler();
						if (authService != null)
						{
							// user is logged in, if user selects a different country logout
							authService.logout2();
						}
					}

					if(requiresRestart || changed) {
						// 8881 is the result code the caller gets when settings were applied.
						setResult(8881);
						resultSet = true;
					}
				}
				catch (Exception e)
				{
					e.getLocalizedMessage();
				}

				// Sits outside the try, so the screen closes even if applying throws.
				finish();
			}
		});

		TabLayout tabs = (TabLayout) findViewById(R.id.settings_tabs);
		tabLayout = tabs;
		// Of the three callbacks, only onTabSelected acts. Its non-zero branch is the one that lets a country
		// pick be applied.
		TabLayout.OnTabSelectedListener changeListener = new TabLayout.OnTabSelectedListener()
		{
			@Override
			public void onTabSelected(TabLayout.Tab tab)
			{
				if(tab!=null)
				{
					// Position 0 is the language tab, as set by the order in which the adapter was
					// filled.
					if(tab.getPosition() == 0) {
						AnalyticsTracker.trackScreen(SettingsActivity.this, "Language Selector");
						languageChanged = true;
					}else {
						AnalyticsTracker.trackScreen(SettingsActivity.this, "Location");
						countryChanged = true;
					}
				}
			}

			@Override
			public void onTabReselected(TabLayout.Tab arg0)
			{

			}

			@Override
			public void onTabUnselected(TabLayout.Tab arg0)
			{

			}

		};
		// register the listener only once
		if (!tabs.selectedListeners.contains(changeListener))
		{
			tabs.selectedListeners.add(changeListener);
		}
		// Builds the tabs from the adapter's page titles and keeps them in step with the pager's
		// swipes.
		tabLayout.setupWithViewPager(viewPager);

	}

	@Override
	public FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[] getFloatingButtonTypes()
	{
		// This screen shows no floating buttons.
		return new FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[]
		{
		};
	}

	@Override
	public boolean shouldReloadCollection()
	{
		return true;
	}
	public boolean resultSet = false;

	@Override
	public void onResume()
	{
		super.onResume();
		// Once apply has set a result, onResume neither records this activity as
		// AppHelper.currentActivity nor tracks the "Settings" screen.
		if(resultSet) {
			return;
		}
		AppHelper.currentActivity = this;
		AnalyticsTracker.trackScreen(this, "Settings");
	}

	@Override
	public void updateToolbar()
	{
		if (toolbar != null)
		{
			// Skipped entirely when there is no toolbar. When present, it shows back but no search
			// button, under a translated title.
			active = false;
			toolbar.setBackButtonVisible(true);
			String textString = LanguageManager.getInstance().translate("label.settings.label.title");
			toolbar.setTitle(textString);
			toolbar.setSearchButtonVisible(false);
		}
	}

	/**
	 * Index-aligned parallel lists that onCreate fills before setAdapter: getItem and getPageTitle
	 * read the same position, so fragments and titles must stay the same length.
	 */
	public class SettingsPagerAdapter extends FragmentPagerAdapter{
		public final List<Fragment> fragments = new ArrayList<>();
		public final List<String> titles = new ArrayList<>();

		public SettingsPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount(){
			return fragments.size();
		}

		@Override
		public Fragment getItem(int pos){
			return fragments.get(pos);
		}

		@Override
		public CharSequence getPageTitle(int pos){
			return titles.get(pos);
		}
	}
}
