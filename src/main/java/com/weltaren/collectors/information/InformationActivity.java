/*
 * Shows the information screen: onCreate fills a text view with a translated HTML string and
 * labels three buttons, and onResume attaches a click handler to each of them. Each handler looks
 * up a URL for the selected country and current language in StoreAvailabilityCache. It falls back
 * to a translated default URL when that lookup returns null, then opens the URL with an
 * ACTION_VIEW intent. The toolbar gets a translated title and a back button, and the screen asks
 * for no collection reload and no floating buttons.
 */
package com.weltaren.collectors.information;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.weltaren.collectors.BaseFragmentActivity;
import com.weltaren.collectors.R;
import com.weltaren.common.FloatingButtons;

import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;
import app.i18n.LanguageManager;
import app.country.Countries;
import app.stores.StoreAvailabilityCache;

public class InformationActivity extends BaseFragmentActivity {
	public TextView informationText = null;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);
		active = false;
			
		informationText = (TextView) findViewById(R.id.information_text);
		Spanned spannedInformationText = null;
		String information = LanguageManager.getInstance().translate("complete.information.text");
		// On API 24 (N) and above, the two-argument fromHtml with FROM_HTML_MODE_COMPACT is used,
		// because older releases only offer the one-argument form.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			spannedInformationText = Html.fromHtml(information, android.text.Html.FROM_HTML_MODE_COMPACT);
		else
			spannedInformationText = Html.fromHtml(information);
		
		informationText.setText(spannedInformationText);
		
		((TextView)findViewById(R.id.btn_terms)).setText(LanguageManager.getInstance().translate("button.terms"));
		((TextView)findViewById(R.id.btn_privacy)).setText(LanguageManager.getInstance().translate("button.privacy"));
		((TextView)findViewById(R.id.btn_contact)).setText(LanguageManager.getInstance().translate("button.contacts"));
	}

    @Override
    public void onResume() {
        super.onResume();
        // Records this activity in AppHelper on every resume, so code reading that static field
        // sees this screen while it is in front.
        AppHelper.currentActivity = this;
		AnalyticsTracker.trackScreen(this,"Information");

		// Listeners are attached in onResume rather than onCreate, so they are set again each time
		// the screen returns to the front.
		View terms = findViewById(R.id.btn_terms);
		if(terms != null) {
			terms.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Country and language are read when the button is clicked, so a selection
					// changed after resume is still used; the key names which link is wanted.
					String url = StoreAvailabilityCache.getInstance().getUrl("terms",Countries.getInstance().selectedCountry, LanguageManager.getInstance().currentLanguage);
					// fall back to the translated default link
					if(url == null)
						url = LanguageManager.getInstance().translate("url.terms");
					// An ACTION_VIEW intent carrying the parsed URL lets the system choose the app
					// that opens the link.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW);
					browserIntent.setData(Uri.parse(url));
					startActivity(browserIntent);
				}
			});
		}

		View privacy = findViewById(R.id.btn_privacy);
		if(privacy != null) {
			privacy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same lookup and fallback as the terms button, using the "privacy" key and
					// the "url.privacy" translation.
					String url = StoreAvailabilityCache.getInstance().getUrl("privacy",Countries.getInstance().selectedCountry, LanguageManager.getInstance().currentLanguage);
					if(url == null)
						url = LanguageManager.getInstance().translate("url.privacy");
					Intent browserIntent = new Intent(Intent.ACTION_VIEW);
					browserIntent.setData(Uri.parse(url));
					startActivity(browserIntent);
				}
			});
		}

		View contact = findViewById(R.id.btn_contact);
		if(contact != null) {
			contact.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same lookup and fallback again, using the "contact" key and the
					// "url.contact" translation.
					String url = StoreAvailabilityCache.getInstance().getUrl("contact",Countries.getInstance().selectedCountry, LanguageManager.getInstance().currentLanguage);
					if(url == null)
						url = LanguageManager.getInstance().translate("url.contact");
					Intent browserIntent = new Intent(Intent.ACTION_VIEW);
					browserIntent.setData(Uri.parse(url));
					startActivity(browserIntent);
				}
			});
		}
	}

	@Override
	public void updateToolbar() {
		// The toolbar field comes from the base activity and may be null, so the title and back
		// button are only set when it exists.
		if(toolbar != null) {
			toolbar.setTitle(LanguageManager.getInstance().translate("sidemenu.label.information"));
			toolbar.setBackButtonVisible(true);
		}
	}

	@Override
	public boolean shouldReloadCollection() {
		return false;
	}

	@Override
	public FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[] getFloatingButtonTypes() {
		// An empty array means this screen asks for no floating buttons.
		return new FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[0];
	}
}
