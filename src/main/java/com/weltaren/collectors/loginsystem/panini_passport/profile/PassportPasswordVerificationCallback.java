/*
 * Receives the answer of the password check. A reply that reads as false is turned into the
 * credential error; any other reply closes the delete-account panel.
 */
package com.weltaren.collectors.loginsystem.panini_passport.profile;

import android.content.Context;
import android.view.View;

import app.i18n.LanguageManager;

/**
 * Result of checking the password typed in the delete-account panel. A refused password or a
 * failed call shows the message and keeps the screen open; an accepted one closes the panel.
 */
public class PassportPasswordVerificationCallback extends com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport.ResponseCallback {

	public final PassportProfileActivity activity;
	public final Context context;

	public PassportPasswordVerificationCallback(final PassportProfileActivity activity, final Context context) {
		super();
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void onFailure(final String message) {
		activity.showErrorDialog(LanguageManager.getInstance().translate("alert.generic.error"), message, false);
	}

	@Override
	public void onSuccess(final Object response) {
		// The answer is the "success" value: a false or 0 means the password did not match.
		String value = response != null ? response.toString() : "";
		// For example, null, "", "0" and "FALSE" fail, while "true", "1" or any other text passes.
		if (value.length() == 0 || value.equals("0") || value.equalsIgnoreCase("false")) {
			onFailure(LanguageManager.getInstance().translate("passport.login.alert.credential_error.label"));
			return;
		}
		// Success hides the loader, clears the typed password and hides the panel; INVISIBLE keeps
		// the panel's space in the layout.
		activity.hideCollectionLoader();
		activity.passwordField.setText("");
		activity.deleteAccountContainer.setVisibility(View.INVISIBLE);
	}
}
