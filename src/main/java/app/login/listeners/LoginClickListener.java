/*
 * Click handler for the login screen that asks the activity to open the main activity with a null
 * bundle, so no start-up module is named.
 */
package app.login.listeners;

import android.view.View;

import com.weltaren.collectors.splash.LoginActivity;

public class LoginClickListener implements View.OnClickListener {
    private final LoginActivity activity;

    public LoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openMainActivity(null);
    }
}
