/*
 * Second step of the consent load: once the opt-in fetch succeeds it requests the label texts and
 * passes itself to OptInDisplayCallback. On failure it alerts through the activity held by the
 * first step, and the alert closes the screen.
 */
package com.weltaren.collectors.loginsystem.panini_passport.profile;

import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;

import app.i18n.LanguageManager;

public class ConsentOptInCallback extends PaniniPassport.ResponseCallback {

    public final ConsentLoadCallback loadCallback;

    public ConsentOptInCallback(ConsentLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onSuccess(Object data) {
        PaniniPassport.getInstance(loadCallback.context).fetchLabels(new OptInDisplayCallback(this));
    }

    @Override
    public void onFailure(String error) {
        loadCallback.activity.showAlert(LanguageManager.getInstance().translate("alert.generic.error"), error, true);
    }
}
