/*
 * Handles the final step of loading the profile, once the opt-in request succeeds. It copies the
 * UserBean into the activity's views: the stored "yyyy-MM-dd" birthday becomes "M-yyyy", the
 * country code becomes its display name, the consent radios are checked and the description texts
 * come from the response. It then hides the loader. A failure shows an error dialog that closes
 * the activity.
 */
package com.weltaren.collectors.loginsystem.panini_passport.profile;

import com.weltaren.collectors.R;
import app.country.Countries;
import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;
import com.weltaren.icalciatori.fragments.login.panini_passport.beans.UserBean;

import app.i18n.LanguageManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import m.a.c_2;

public class ProfileFillCallback extends PaniniPassport.ResponseCallback {

	/**
	 * The activity and the user are reached through loadCallback.fetchCallback.
	 */
	public final ConsentLoadCallback loadCallback;

	public ProfileFillCallback(final ConsentLoadCallback loadCallback) {
		super();
		this.loadCallback = loadCallback;
	}

	@Override
	public void onFailure(final String message) {
		loadCallback.fetchCallback.activity.showErrorDialog(LanguageManager.getInstance().translate("alert.generic.error"), message, true);
	}

	@Override
	public void onSuccess(final Object response) {
		// An unchecked cast: a response of another type throws ClassCastException, while null is
		// allowed and only skips the description step below.
		c_2 optInLabels = (c_2) response;
		PassportProfileActivity activity = loadCallback.fetchCallback.activity;
		UserBean user = loadCallback.fetchCallback.user;

		activity.emailView.setText(user.email);
		activity.nameField.setText(user.firstname);
		activity.surnameField.setText(user.lastname);
		activity.nicknameField.setText(user.nickname);

		if (user.gender == UserBean.Gender.MALE) {
			activity.genderGroup.check(R.id.radio_male);
		} else if (user.gender == UserBean.Gender.FEMALE) {
			activity.genderGroup.check(R.id.radio_female);
		} else {
			// UNSET, or any other value, checks radio_sex.
			activity.genderGroup.check(R.id.radio_sex);
		}

		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		try {
			Date convertedDate = sdf.parse(user.birthday);
			c.setTime(convertedDate);

			int currentYear = c.get(Calendar.YEAR);
			int currentMonth = c.get(Calendar.MONTH);

			// Month is zero-based, so 1 is added, with no zero padding: "1990-03-15" shows as
			// "3-1990". The "MM-yyyy" parser used by the picker and by save still reads this,
			// because "-" separates the fields.
			activity.birthDateField.setText((currentMonth + 1) + "-" + currentYear);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Look up the country's display name by its "cca3" code
		String countryName = null;
		// A null country or no match leaves the view blank, and the scan stops at the first
		// matching entry.
		if (user.country != null) {
			Countries countries = Countries.getInstance();
			for (int i = 0; i < countries.countries.length(); i++) {
				c_2 country = countries.countries.optJSONObject(i);
				if (country != null && country.t("cca3").equals(user.country)) {
					countryName = country.t("name");
					break;
				}
			}
		}
		activity.countryView.setText(countryName != null ? countryName : "");

		// Each consent group is always set to accept or decline, never left without a selection.
		if (user.communicationOptIn) {
			activity.communicationConsentGroup.check(R.id.profile_consent_comm_accept);
		} else {
			activity.communicationConsentGroup.check(R.id.profile_consent_comm_decline);
		}

		if (user.profilingOptIn) {
			activity.profilingConsentGroup.check(R.id.profile_consent_profiling_accept);
		} else {
			activity.profilingConsentGroup.check(R.id.profile_consent_profiling_decline);
		}

		// Each description is replaced only when the response, its value and the view are all
		// non-null; otherwise the text from the layout stays.
		if (optInLabels != null) {
			String commLabels = optInLabels.t("optincommunication");

			if (commLabels != null && activity.communicationDescription != null) {
				activity.communicationDescription.setText(commLabels);
			}

			String respectLabels = optInLabels.t("optinprofiling");

			if (respectLabels != null && activity.profilingDescription != null) {
				activity.profilingDescription.setText(respectLabels);
			}
		}

		// Hidden only at the very end, closing the loader that onResume opened.
		loadCallback.fetchCallback.activity.hideCollectionLoader();
	}
}
