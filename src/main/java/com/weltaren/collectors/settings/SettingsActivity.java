/*
 * Settings screen with two entries, language and country, each opening a selector activity for a
 * result. When a selector returns a value that differs from the current one, the new value is
 * stored, result code 8881 is set for the caller and the activity finishes. An unchanged or
 * cancelled choice leaves the screen open. The isRebuilding flag set at that point keeps onResume
 * from registering this activity as the top activity and sending the screen view while it is
 * finishing.
 */
package com.weltaren.collectors.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;
import com.weltaren.collectors.countrySelection.CountrySelectorActivity;
import com.weltaren.collectors.countrySelection.LanguageSelectorActivity;
import com.weltaren.collectors.utils.StaticListAdapter;
import app.sidemenu.SideItem;
import com.weltaren.common.countrySelection.Countries;

import it.norrelin.common.BaseApplication;
import it.norrelin.common.MultiGAIApplication;
import it.norrelin.common.localization.Localization;

public class SettingsActivity extends Activity {
	
	/**
	 * Request codes that onActivityResult uses to tell which selector answered.
	 */
	static final int LANGUAGE_SELECTOR_ACTIVITY = 0;
	static final int COUNTRY_SELECTOR_ACTIVITY = 1;
	
	/**
	 * Set just before finish after a change; onResume checks it.
	 */
	private boolean isRebuilding = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		ListView list = (ListView) findViewById(R.id.settings_list);
		
		if (list != null) {
			Resources res = getResources();
			
			Localization l = Localization.get();
			
			// costruisco la lista dei settaggi
			final StaticListAdapter adapter = new StaticListAdapter(R.layout.settings_element); 
			
			// Each label is the localized button text followed by a space and the current value's
			// common name in parentheses.
			String currentLang = String.format(" (%s)" , l.commonNameForISOCode(l.getLanguage()));
			String currentCountry = String.format(" (%s)" , Countries.get().commonNameForISOCode(Countries.get().getCountry()));
			
			adapter
			.add(new SideItem("settings.language", l.localize("button.language") + currentLang, res.getDrawable(R.drawable.img_sidemenu_settings_normal_res)))
			.add(new SideItem("settings.country", l.localize("button.country") + currentCountry, res.getDrawable(R.drawable.img_sidemenu_settings_normal_res)));
			
			list.setAdapter(adapter);	
			
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					
					SideItem item = (SideItem)adapter.getItem(position);
					
					// Items are matched by their name key rather than their position, so the order
					// in which they were added to the adapter does not affect dispatch.
					if (item.name.equals("settings.language")) {
						showLanguageSelection();
					}else if (item.name.equals("settings.country")) {
						showCountrySelection();
					}
					
				}
			});
			
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (isRebuilding == false) {
			BaseApplication.setTopActivity(this);
			MultiGAIApplication.sendScreen("Settings");
		}
	}
	
	void showLanguageSelection() {
		Intent intent = new Intent(this, LanguageSelectorActivity.class);
		// The current language travels under the same "language" key that the result is read from.
		intent.putExtra("language", Localization.get().getLanguage());
		startActivityForResult(intent, LANGUAGE_SELECTOR_ACTIVITY);
	}
	
	void showCountrySelection() {
		Intent intent = new Intent(this, CountrySelectorActivity.class);
		intent.putExtra("country", Countries.get().getCountry());
		startActivityForResult(intent, COUNTRY_SELECTOR_ACTIVITY);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled selector or a missing result intent is ignored.
		if (requestCode == LANGUAGE_SELECTOR_ACTIVITY && resultCode==Activity.RESULT_OK && data != null) {
			String newLang = data.getStringExtra("language");
			
			// Picking the current language again changes nothing and leaves this screen open.
			if (newLang != null && (newLang.equals(Localization.get().getLanguage()) == false)) {
				Localization.get().setLanguage(newLang);
				// (push settings: the FCM service keeps none to refresh; MyApplication.refreshPushSettings exists nowhere)
				setResult(8881);
				// Set before finish because onResume still runs after this callback; the flag
				// skips top-activity registration and screen tracking for a screen that is
				// closing.
				isRebuilding = true;
				finish();
			}
		}
		
		if (requestCode == COUNTRY_SELECTOR_ACTIVITY && resultCode==Activity.RESULT_OK && data != null) {
			String newCountry = data.getStringExtra("country");
			
			// Same rule as for language: only a non-null country that differs from the current one
			// is stored and closes the screen.
			if (newCountry != null && (newCountry.equals(Countries.get().getCountry()) == false)) {
				Countries.get().setCountry(newCountry);
				// (push settings: the FCM service keeps none to refresh; MyApplication.refreshPushSettings exists nowhere)
				setResult(8881);
				isRebuilding = true;
				finish();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
}
