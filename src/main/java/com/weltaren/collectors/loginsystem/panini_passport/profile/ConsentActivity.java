/*
 * Lets a logged-in passport user view and change two consents, communication and profiling, each
 * shown as an accept/decline radio group. Each onResume checks the login handler and the cached
 * user, shows the loader and starts a chain: fetchProfile with ConsentLoadCallback, then
 * fetchOptIn through ConsentOptInCallback, then fetchLabels through OptInDisplayCallback, which
 * checks the radio buttons, fills the descriptions and hides the loader. The save button copies
 * the radio choices into the user bean and calls setOptIn with a ConsentCallback. Every load
 * failure ends in showAlert with finish set, which closes the screen.
 */
package com.weltaren.collectors.loginsystem.panini_passport.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weltaren.collectors.BaseFragmentActivity;
import com.weltaren.collectors.R;
import com.weltaren.collectors.loginsystem.LoginFactory;
import com.weltaren.collectors.utils.ConsentSectionText;
import com.weltaren.common.FloatingButtons;
import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;
import com.weltaren.icalciatori.fragments.login.panini_passport.beans.UserBean;

import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;
import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;
import auth.AuthService;
import app.passport.callbacks.ConsentCallback;

public class ConsentActivity extends BaseFragmentActivity implements ConsentSectionText.OnLinkClickListener {

    public static final int DEFAULT_VALUE = 0;

    /**
     * These views are public so the load callbacks can reach them through the activity; they stay
     * null until onCreate runs.
     */
    public RadioGroup commRadioGroup = null;
    public RadioGroup profilingRadioGroup = null;

    public TextView commDescriptionView = null;
    public TextView profilingDescriptionView = null;

    /**
     * Hides the loader before showing the dialog; both dialog actions run the same check, so when
     * finish is true either choice closes the activity.
     */
    public final void showAlert(String title, String message, boolean finish) {
        hideCollectionLoader();
        AlertDialogHelper.showDialog(this, title, message, getString(android.R.string.ok), "", new Runnable() {
            @Override
            public void run() {
                if (finish) {
                    finish();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (finish) {
                    finish();
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consent);

        active = false;

        commRadioGroup = findViewById(R.id.profile_consent_comm_radio);
        profilingRadioGroup = findViewById(R.id.profile_consent_profiling_radio);

        commDescriptionView = findViewById(R.id.profile_consent_comm_description);
        profilingDescriptionView = findViewById(R.id.profile_consent_profiling_description);

        findViewById(R.id.profile_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ConsentActivity activity = ConsentActivity.this;
                showCollectionLoader();
                final Context context = getApplicationContext();

                UserBean user = PaniniPassport.getInstance(context).user;
                // Without a cached user the save stops here and sends nothing.
                if (user == null) {
                    return;
                }

                // Any checked id other than the accept button counts as decline, including -1 when
                // nothing is checked.
                if (activity.commRadioGroup.getCheckedRadioButtonId() == R.id.profile_consent_comm_accept) {
                    user.communicationOptIn = true;
                } else {
                    user.communicationOptIn = false;
                }

                if (activity.profilingRadioGroup.getCheckedRadioButtonId() == R.id.profile_consent_profiling_accept) {
                    user.profilingOptIn = true;
                } else {
                    user.profilingOptIn = false;
                }

                // setOptIn gets the "communication" key and the new value, and ConsentCallback
                // receives the activity, context and user to handle the result.
                PaniniPassport.getInstance(context).setOptIn("communication", user.communicationOptIn, new ConsentCallback(activity, context, user));
            }
        });

        // All three consent sections report link clicks to onLinkClick, which opens the URL
        // through AppHelper.
        ConsentSectionText gdpr = findViewById(R.id.gdpr_consent_policy);
        gdpr.setOnLinkClickListener(this);

        ConsentSectionText comm = findViewById(R.id.profile_consent_comm_section);
        comm.setOnLinkClickListener(this);

        ConsentSectionText profiling = findViewById(R.id.profile_consent_profiling_section);
        profiling.setOnLinkClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppHelper.currentActivity = this;
        AnalyticsTracker.trackScreen(this,"ConsentView");

        // The loader is shown before the checks below; showAlert hides it on the error paths, and
        // OptInDisplayCallback hides it once loading succeeds.
        showCollectionLoader();
        final Context context = getApplicationContext();
        AuthService loginHandler = LoginFactory.getInstance().getLoginHandler();
        // A missing handler and a logged-out handler are treated alike: a generic error alert with
        // finish true, which closes the screen.
        if (loginHandler == null || !loginHandler.isLoggedIn()) {
            showAlert(LanguageManager.getInstance().translate("alert.generic.error"), "", true);
            return;
        }

        UserBean user = PaniniPassport.getInstance(context).user;
        if (user == null) {
            showAlert(LanguageManager.getInstance().translate("alert.generic.error"), "", true);
            return;
        }

        // Starts the three-step load; the ConsentLoadCallback built here holds the activity,
        // context and user that the later steps reach through it.
        PaniniPassport.getInstance(context).fetchProfile(user, new ConsentLoadCallback(this, context, user));
    }

    @Override
    public void onLinkClick(String url) {
        AppHelper.openUrl(this, url);
    }

    @Override
    public void updateToolbar() {
        if(toolbar != null) {
            toolbar.setTitle(LanguageManager.getInstance().translate("label.sidemenu.profile.title")); //SIDEMENU PROFILE
            toolbar.setBackButtonVisible(true);
        }
    }


    @Override
    public boolean shouldReloadCollection() {
        return false;
    }

    @Override
    public FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[] getFloatingButtonTypes() {
        return new FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[0];
    }

}
