/*
 * Chains two opt-in calls: success of the first starts the profiling opt-in through
 * PaniniPassport, and only success of that second call saves the user and closes the activity.
 * Both failures end in the same alert, and the screen stays open.
 */
package app.passport.callbacks;

import android.content.Context;

import com.weltaren.collectors.loginsystem.panini_passport.profile.ConsentActivity;
import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;
import com.weltaren.icalciatori.fragments.login.panini_passport.beans.UserBean;

import app.i18n.LanguageManager;

/**
 * After the "communication" opt-in is sent from the consent screen, sends the "profiling" one,
 * stores the user and closes the screen. A failure alerts and keeps the screen open.
 */
public class ConsentCallback extends PaniniPassport.ResponseCallback {

    public final ConsentActivity activity;
    public final Context context;
    /**
     * profilingOptIn is read when the second call starts, so the value sent is the one at that
     * moment, not at construction.
     */
    public final UserBean user;

    public ConsentCallback(ConsentActivity activity, Context context, UserBean user) {
        this.activity = activity;
        this.context = context;
        this.user = user;
    }

    @Override
    public void onSuccess(Object result) {
        final PaniniPassport passport = PaniniPassport.getInstance(context);
        passport.setOptIn("profiling", user.profilingOptIn, new PaniniPassport.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                passport.saveUserInfo();
                activity.hideCollectionLoader();
                activity.finish();
            }

            @Override
            public void onFailure(String error) {
                // Routed to the outer handler so both steps show the same generic-error alert with
                // the message received.
                ConsentCallback.this.onFailure(error);
            }
        });
    }

    @Override
    public void onFailure(String error) {
        activity.showAlert(LanguageManager.getInstance().translate("alert.generic.error"), error, false);
    }
}
