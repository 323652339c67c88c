package com.weltaren.collectors.loginsystem.panini_passport.profile;

import android.content.Context;

import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;
import com.weltaren.icalciatori.fragments.login.panini_passport.beans.UserBean;

import app.i18n.LanguageManager;

/**
 * One step of two load chains.
 * ConsentActivity: first step; holds the activity, context and user that later steps reach
 * through their loadCallback field.
 * PassportProfileActivity (built with fetchCallback): second step. It loads the consent label
 * texts next and passes itself on so the last step can reach the activity and user.
 */
public class ConsentLoadCallback extends PaniniPassport.ResponseCallback {

    public final ConsentActivity activity;
    public final Context context;
    public final UserBean user;

	public final ProfileFetchCallback fetchCallback;

    public ConsentLoadCallback(ConsentActivity activity, Context context, UserBean user) {
        this.activity = activity;
        this.context = context;
        this.user = user;
        this.fetchCallback = null;
    }

	public ConsentLoadCallback(final ProfileFetchCallback fetchCallback) {
		super();
		this.fetchCallback = fetchCallback;
		this.activity = null;
		this.context = fetchCallback.context;
		this.user = fetchCallback.user;
	}

    @Override
    public void onSuccess(Object data) {
		if (fetchCallback != null) {
			PaniniPassport.getInstance(fetchCallback.context).fetchLabels(new ProfileFillCallback(this));
			return;
		}
        // The profile response is unused; success only starts fetching the opt-in flags for the
        // same user.
        PaniniPassport.getInstance(context).fetchOptIn(user, new ConsentOptInCallback(this));
    }

    @Override
    public void onFailure(String error) {
		if (fetchCallback != null) {
			fetchCallback.activity.showErrorDialog(LanguageManager.getInstance().translate("alert.generic.error"), error, true);
			return;
		}
        activity.showAlert(LanguageManager.getInstance().translate("alert.generic.error"), error, true);
    }
}
