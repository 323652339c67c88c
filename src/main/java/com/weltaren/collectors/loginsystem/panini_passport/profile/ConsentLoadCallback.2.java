package com.weltaren.collectors.loginsystem.panini_passport.profile;

import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;

import app.i18n.LanguageManager;

/**
 * Second step. It loads the consent label texts next and passes itself on so the last step can
 * reach the activity and user.
 */
public class ConsentLoadCallback extends PaniniPassport.ResponseCallback {

	public final ProfileFetchCallback fetchCallback;

	public ConsentLoadCallback(final ProfileFetchCallback fetchCallback) {
		super();
		this.fetchCallback = fetchCallback;
	}

	@Override
	public void onFailure(final String message) {
		fetchCallback.activity.showErrorDialog(LanguageManager.getInstance().translate("alert.generic.error"), message, true);
	}

	@Override
	public void onSuccess(final Object response) {
		PaniniPassport.getInstance(fetchCallback.context).fetchLabels(new ProfileFillCallback(this));
	}
}
