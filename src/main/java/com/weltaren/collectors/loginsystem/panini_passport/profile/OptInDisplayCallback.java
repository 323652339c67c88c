/*
 * Last step of the consent load chain. It reaches the activity and user through the two earlier
 * callbacks and sets both radio groups from the user's opt-in flags. It then shows the label texts
 * in the two description views and hides the loader.
 */
package com.weltaren.collectors.loginsystem.panini_passport.profile;

import com.weltaren.collectors.R;
import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;
import com.weltaren.icalciatori.fragments.login.panini_passport.beans.UserBean;

import app.i18n.LanguageManager;
import m.a.c_2;

public class OptInDisplayCallback extends PaniniPassport.ResponseCallback {

    public final ConsentOptInCallback optInCallback;

    public OptInDisplayCallback(ConsentOptInCallback optInCallback) {
        this.optInCallback = optInCallback;
    }

    @Override
    public void onSuccess(Object data) {
        // A null response skips only the description texts; the radio groups are still set from
        // the user bean.
        c_2 response = (c_2) data;
        ConsentActivity activity = optInCallback.loadCallback.activity;
        UserBean user = optInCallback.loadCallback.user;

        // Decline is checked explicitly when a flag is false, so a user with communicationOptIn
        // false sees the decline button checked rather than the layout default.
        if (user.communicationOptIn) {
            activity.commRadioGroup.check(R.id.profile_consent_comm_accept);
        } else {
            activity.commRadioGroup.check(R.id.profile_consent_comm_decline);
        }

        if (user.profilingOptIn) {
            activity.profilingRadioGroup.check(R.id.profile_consent_profiling_accept);
        } else {
            activity.profilingRadioGroup.check(R.id.profile_consent_profiling_decline);
        }


        if (response != null) {
            // Text is replaced only when optString gives a non-null value and the view exists;
            // otherwise the layout's text stays.
            String comm = response.optString("optincommunication");
            if (comm != null && activity.commDescriptionView != null) {
                activity.commDescriptionView.setText(comm);
            }

            String profiling = response.optString("optinprofiling");
            if (profiling != null && activity.profilingDescriptionView != null) {
                activity.profilingDescriptionView.setText(profiling);
            }
        }

        optInCallback.loadCallback.activity.hideCollectionLoader();
    }

    @Override
    public void onFailure(String error) {
        // A label fetch failure shows the generic error with finish true, closing the consent
        // screen.
        optInCallback.loadCallback.activity.showAlert(LanguageManager.getInstance().translate("alert.generic.error"), error, true);
    }
}
