package com.weltaren.collectors.loginsystem.panini_passport.profile;

import android.content.Context;

import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;
import com.weltaren.icalciatori.fragments.login.panini_passport.beans.UserBean;

import app.i18n.LanguageManager;

/**
 * First step of the load chain; holds the activity, context and user that later steps reach
 * through their loadCallback field.
 */
public class ConsentLoadCallback extends PaniniPassport.ResponseCallback {

    public final ConsentActivity activity;
    public final Context context;
    public final UserBean user;

    public ConsentLoadCallback(ConsentActivity activity, Context context, UserBean user) {
        this.activity = activity;
        this.context = context;
        this.user = user;
    }

    @Override
    public void onSuccess(Object data) {
        // The profile response is unused; success only starts fetching the opt-in flags for the
        // same user.
        PaniniPassport.getInstance(context).fetchOptIn(user, new ConsentOptInCallback(this));
    }

    @Override
    public void onFailure(String error) {
        activity.showAlert(LanguageManager.getInstance().translate("alert.generic.error"), error, true);
    }
}
