/*
 * Shows the signed-in user's passport profile for editing and handles account deletion. On every
 * resume it checks the login through LoginFactory, shows the loader and starts a profile fetch
 * whose callback chain writes into the public view fields, so onCreate must have bound those views
 * first. Saving copies the form into the UserBean held by PaniniPassport, turns the "MM-yyyy"
 * birth month into "yyyy-MM-dd" and posts everything to /api/user/set/profile. Deletion reveals a
 * password panel whose confirm button posts the password to /api/user/verify_password, and back
 * press closes that panel before leaving the screen.
 */
package com.weltaren.collectors.loginsystem.panini_passport.profile;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.weltaren.collectors.BaseFragmentActivity;
import com.weltaren.collectors.R;
import auth.AuthService;
import com.weltaren.collectors.loginsystem.LoginFactory;
import com.weltaren.collectors.utils.ConsentSectionText;
import com.weltaren.common.FloatingButtons;
import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;
import com.weltaren.icalciatori.fragments.login.panini_passport.beans.UserBean;

import app.analytics.AppHelper;
import app.passport.PassportLookupHandler;
import app.passport.PassportSyncHandler;
import app.analytics.AnalyticsTracker;
import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PassportProfileActivity extends BaseFragmentActivity implements ConsentSectionText.OnLinkClickListener {

	/**
	 * Views are public because ProfileFillCallback fills them once the profile and opt-in data
	 * have loaded.
	 */
	public EditText nicknameField = null;
	public EditText nameField = null;
	public EditText surnameField = null;
	public TextView countryView = null;
	public EditText birthDateField = null;
	public EditText passwordField = null;
	public RadioGroup genderGroup = null;
	public RadioGroup communicationConsentGroup = null;
	public RadioGroup profilingConsentGroup = null;

	public TextView emailView = null;

	public FrameLayout deleteAccountContainer = null;

	/**
	 * Set to true once a picker is shown, so later clicks on either birth-date control do nothing
	 * until something sets it back to false.
	 */
	public boolean datePickerShown = false;

	public TextView communicationDescription = null;
	public TextView profilingDescription = null;
	public static final int DEFAULT_VALUE = 0;

	/**
	 * Preselects the picker from the field's current "MM-yyyy" text. If parsing fails, for example
	 * on an empty field, the stack trace is printed and the calendar keeps today's date.
	 */
	public static void showDatePicker(final PassportProfileActivity activity) {

		if (!activity.datePickerShown) {
			Calendar c = Calendar.getInstance();
			Editable strDate = activity.birthDateField.getText();
			// The format is lenient by default, so "13-1990" does not fail but rolls over to
			// January 1991.
			SimpleDateFormat sdf = new SimpleDateFormat("MM-yyyy");

			try {
				Date convertedDate = sdf.parse(strDate.toString());
				c.setTime(convertedDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			int currentYear = c.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so "03-1990" yields year 1990 and month 2.
			int currentMonth = c.get(Calendar.MONTH);

			d.k.a.c_2.a df = new d.k.a.c_2.a(activity, new PageRangeListener(activity), currentYear, currentMonth);
			df.g = Calendar.getInstance().get(Calendar.YEAR);
			df.h = "";
			df.a().show();
			// The flag is set only after show() returns, so a failure while building the picker
			// leaves later clicks able to try again.
			activity.datePickerShown = true;
		}
	}

	/**
	 * Hides the loader before the dialog appears. Both dialog callbacks finish the activity only
	 * when finishActivity is true, so load failures close the screen while a deletion error leaves
	 * it open. The second button gets an empty label.
	 */
	public final void showErrorDialog(final String title, final String text, final boolean finishActivity) {
		hideCollectionLoader();

		AlertDialogHelper.showDialog(this, title, text, getString(android.R.string.ok), "", new Runnable() {
			@Override
			public void run() {
				if (finishActivity) {
					PassportProfileActivity.this.finish();
				}
			}
		}, new Runnable() {
			@Override
			public void run() {
				if (finishActivity) {
					PassportProfileActivity.this.finish();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The deletion panel is closed first, as INVISIBLE so it keeps its layout space; only when
		// it is not showing does back leave the screen.
		if (deleteAccountContainer.getVisibility() == View.VISIBLE) {
			deleteAccountContainer.setVisibility(View.INVISIBLE);
		} else {
			super.onBackPressed();
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_passport_profile);
		active = false;

		emailView = (TextView) findViewById(R.id.tw_profile_edit_email);

		nameField = (EditText) findViewById(R.id.tw_profile_edit_name);
		surnameField = (EditText) findViewById(R.id.tw_profile_edit_surname);
		nicknameField = (EditText) findViewById(R.id.tw_profile_edit_username);
		countryView = (TextView) findViewById(R.id.tw_profile_edit_country);
		genderGroup = (RadioGroup) findViewById(R.id.rg_profile_gender);

		birthDateField = (EditText) findViewById(R.id.profile_date_of_birth_edit);
		// This field and the profile_button_birth_date button both open the same picker.
		birthDateField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDatePicker(PassportProfileActivity.this);
			}
		});

		communicationConsentGroup = (RadioGroup) findViewById(R.id.profile_consent_comm_radio);
		profilingConsentGroup = (RadioGroup) findViewById(R.id.profile_consent_profiling_radio);

		communicationDescription = (TextView) findViewById(R.id.profile_consent_comm_description);
		profilingDescription = (TextView) findViewById(R.id.profile_consent_profiling_description);

		deleteAccountContainer = (FrameLayout) findViewById(R.id.delete_account_container);

		passwordField = (EditText) findViewById(R.id.profile_delete_account_password);
		passwordField.setHint(LanguageManager.getInstance().translate("passport.register.input.password.hint"));

		findViewById(R.id.profile_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showCollectionLoader();
				Context context = getApplicationContext();
				// The form values are written straight into the UserBean that PaniniPassport
				// holds, so it changes even if the later request fails.
				UserBean user = PaniniPassport.getInstance(context).user;

				if (user != null) {
					user.firstname = nameField.getText().toString();
					user.lastname = surnameField.getText().toString();
					user.nickname = nicknameField.getText().toString();

					// Any other checked button, or none at all (-1), maps to UNSET.
					if (genderGroup.getCheckedRadioButtonId() == R.id.radio_male) {
						user.gender = UserBean.Gender.MALE;
					} else if (genderGroup.getCheckedRadioButtonId() == R.id.radio_female) {
						user.gender = UserBean.Gender.FEMALE;
					} else {
						user.gender = UserBean.Gender.UNSET;
					}

					// Only a checked accept button counts as consent; no selection is treated as a
					// decline.
					if (communicationConsentGroup.getCheckedRadioButtonId() == R.id.profile_consent_comm_accept) {
						user.communicationOptIn = true;
					} else {
						user.communicationOptIn = false;
					}

					if (profilingConsentGroup.getCheckedRadioButtonId() == R.id.profile_consent_profiling_accept) {
						user.profilingOptIn = true;
					} else {
						user.profilingOptIn = false;
					}

					// Re-encodes the month as a full date on day 1, for example "03-1990" becomes
					// "1990-03-01". On a parse failure user.birthday keeps its previous value, and
					// that value is sent.
					Calendar cal = Calendar.getInstance();
					Editable strDate = birthDateField.getText();
					SimpleDateFormat sdf = new SimpleDateFormat("MM-yyyy");

					try {
						Date convertedDate = sdf.parse(strDate.toString());
						cal.setTime(convertedDate);
						sdf = new SimpleDateFormat("yyyy-MM-dd");
						user.birthday = sdf.format(cal.getTime());
					} catch (ParseException e) {
						e.printStackTrace();
					}

					PaniniPassport passport = PaniniPassport.getInstance(context);
					// The activity is passed twice, once as itself and once as the listener
					// argument.
					CommunicationConsentCallback callback = new CommunicationConsentCallback(PassportProfileActivity.this, context, user, PassportProfileActivity.this);

					RequestParams params = new RequestParams();
					params.add("access_token", user.login.access_token);
					params.add("configuration", passport.getRegistrationConfig());
					params.add("username", user.nickname);
					params.add("firstname", user.firstname);
					params.add("lastname", user.lastname);
					params.add("birthday", user.birthday);

					// UNSET sends an empty gender string rather than leaving the parameter out.
					String genderTag = "";
					if (user.gender == UserBean.Gender.MALE) {
						genderTag = UserBean.GENDER_MALE_TAG;
					} else if (user.gender == UserBean.Gender.FEMALE) {
						genderTag = UserBean.GENDER_FEMALE_TAG;
					}
					params.add("gender", genderTag);

					// The response is handled through PassportSyncHandler, which wraps the consent
					// callback.
					passport.getHttpClient().post(passport.context, passport.getBaseUrl() + "/api/user/set/profile", params,
							new PassportSyncHandler(passport, callback));
				}
			}
		});

		findViewById(R.id.profile_button_birth_date).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDatePicker(PassportProfileActivity.this);
			}
		});

		findViewById(R.id.tw_profile_delete_label).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only reveals the password panel; onBackPressed hides it again.
				deleteAccountContainer.setVisibility(View.VISIBLE);
			}
		});

		findViewById(R.id.profile_account_deletion).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCollectionLoader();
				Context context = getApplicationContext();
				AuthService authService = LoginFactory.getInstance().getLoginHandler();

				// Unlike a failure in onResume, this error keeps the activity open (finishActivity
				// is false).
				if (authService == null || !authService.isLoggedIn()) {
					showErrorDialog(LanguageManager.getInstance().translate("alert.generic.error"), "", false);
				} else {
					UserBean user = PaniniPassport.getInstance(context).user;
					if (user != null) {
						String password = passwordField.getText().toString();

						PaniniPassport passport = PaniniPassport.getInstance(context);
						// The password is only sent for verification here; what follows depends on
						// PassportPasswordVerificationCallback.
						PassportPasswordVerificationCallback callback = new PassportPasswordVerificationCallback(PassportProfileActivity.this, context);

						RequestParams params = new RequestParams();
						params.add("access_token", passport.user.login.access_token);
						params.add("password", password);

						passport.getHttpClient().post(passport.context, passport.getBaseUrl() + "/api/user/verify_password", params,
								new PassportLookupHandler(passport, callback));
					}
				}
			}
		});

		((ConsentSectionText) findViewById(R.id.profile_consent_comm_section)).setOnLinkClickListener(this);
		((ConsentSectionText) findViewById(R.id.profile_consent_profiling_section)).setOnLinkClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registered on every resume, so AppHelper always points at the activity most recently
		// brought to the front.
		AppHelper.currentActivity = PassportProfileActivity.this;

		AnalyticsTracker.trackScreen(this, "MyProfile");

		// The loader stays up until ProfileFillCallback hides it on success or showErrorDialog
		// hides it on failure.
		showCollectionLoader();
		Context context = getApplicationContext();

		AuthService authService = LoginFactory.getInstance().getLoginHandler();
		// A missing auth service, a logged-out state or a null user each show an error that closes
		// the screen.
		if (authService == null || !authService.isLoggedIn()) {
			showErrorDialog(LanguageManager.getInstance().translate("alert.generic.error"), "", true);
		} else {
			UserBean user = PaniniPassport.getInstance(context).user;
			if (user != null) {
				// The profile is fetched again on every resume, so unsaved edits are overwritten
				// when the screen returns to the front and the load succeeds.
				PaniniPassport.getInstance(context).fetchProfile(user, new ProfileFetchCallback(this, context, user));
			} else {
				showErrorDialog(LanguageManager.getInstance().translate("alert.generic.error"), "", true);
			}
		}
	}

	@Override
	public FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[] getFloatingButtonTypes() {
		// An empty array, so this screen shows no floating buttons.
		return new FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[] {};
	}

	@Override
	public void updateToolbar() {
		if (toolbar != null) {
			toolbar.setTitle(LanguageManager.getInstance().translate("label.sidemenu.profile.title"));
			toolbar.setBackButtonVisible(true);
		}
	}

	@Override
	public boolean shouldReloadCollection() {
		return false;
	}

	@Override
	public void onLinkClick(final String link) {
		// Links tapped in either consent section are opened through AppHelper.
		AppHelper.openUrl(PassportProfileActivity.this, link);
	}
}
