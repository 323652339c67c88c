/*
 * Runs after the profile save succeeds. It sends the communication opt-in, and only when that
 * succeeds the profiling opt-in; after both it stores the user info and hides the screen's loader.
 * A failure at any step goes to onFailure, which shows the error dialog on the activity. The
 * values sent are those of the user bean given to the constructor.
 */
package com.weltaren.collectors.loginsystem.panini_passport.profile;

import android.content.Context;

import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;
import com.weltaren.icalciatori.fragments.login.panini_passport.beans.UserBean;

import app.i18n.LanguageManager;

/**
 * After the profile is saved, sends the two opt-ins chosen on screen ("communication", then
 * "profiling") and stores the user; any failure shows the message and keeps the screen open.
 */
public class CommunicationConsentCallback extends PaniniPassport.ResponseCallback {

	public final PassportProfileActivity activity;
	public final Context context;
	public final UserBean user;
	public final PassportProfileActivity screen;

	public CommunicationConsentCallback(final PassportProfileActivity activity, final Context context, final UserBean user, final PassportProfileActivity screen) {
		super();
		this.activity = activity;
		this.context = context;
		this.user = user;
		this.screen = screen;
	}

	@Override
	public void onFailure(final String message) {
		activity.showErrorDialog(LanguageManager.getInstance().translate("alert.generic.error"), message, false);
	}

	@Override
	public void onSuccess(final Object response) {
		final PaniniPassport passport = PaniniPassport.getInstance(context);
		// The profiling call starts only inside the first call's success, so the two are sent in
		// order and the second is never sent after a failure.
		passport.setOptIn("communication", user.communicationOptIn, new PaniniPassport.ResponseCallback() {
			@Override
			public void onSuccess(Object result) {
				passport.setOptIn("profiling", user.profilingOptIn, new PaniniPassport.ResponseCallback() {
					@Override
					public void onSuccess(Object result) {
						// The user info is stored only after both opt-ins have been accepted.
						passport.saveUserInfo();
						screen.hideCollectionLoader();
					}

					@Override
					public void onFailure(String error) {
						// Both nested failures reuse the outer onFailure, so every error is shown
						// the same way.
						CommunicationConsentCallback.this.onFailure(error);
					}
				});
			}

			@Override
			public void onFailure(String error) {
				CommunicationConsentCallback.this.onFailure(error);
			}
		});
	}
}
