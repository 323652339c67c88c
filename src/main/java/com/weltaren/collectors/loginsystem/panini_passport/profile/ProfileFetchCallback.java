/*
 * Handles the first step of loading the profile. When fetchProfile succeeds it requests the same
 * user's opt-in data and hands itself to ConsentLoadCallback, so the later step can reach the
 * activity and the user. A failure shows an error dialog that closes the activity.
 */
package com.weltaren.collectors.loginsystem.panini_passport.profile;

import android.content.Context;

import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;
import com.weltaren.icalciatori.fragments.login.panini_passport.beans.UserBean;

import app.i18n.LanguageManager;

public class ProfileFetchCallback extends PaniniPassport.ResponseCallback {

	/**
	 * Read later by ProfileFillCallback through loadCallback.fetchCallback.
	 */
	public final PassportProfileActivity activity;
	public final Context context;
	public final UserBean user;

	public ProfileFetchCallback(final PassportProfileActivity activity, final Context context, final UserBean user) {
		super();
		this.activity = activity;
		this.context = context;
		this.user = user;
	}

	@Override
	public void onFailure(final String message) {
		activity.showErrorDialog(LanguageManager.getInstance().translate("alert.generic.error"), message, true);
	}

	@Override
	public void onSuccess(final Object response) {
		// The response object is not read; the opt-in request is made for the same user instance.
		PaniniPassport.getInstance(context).fetchOptIn(user, new ConsentLoadCallback(this));
	}
}
