/*
 * Click handler for the login screen that opens the main activity with a bundle whose
 * LOAD_MODULE_AT_START_UP key holds the register module value. The bundle is rebuilt on each
 * click.
 */
package app.login.listeners;

import android.os.Bundle;
import android.view.View;

import com.weltaren.collectors.splash.LoginActivity;

public class RegisterModuleClickListener implements View.OnClickListener {
    private final LoginActivity activity;
    public RegisterModuleClickListener(LoginActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        Bundle data = new Bundle();
        data.putString("LOAD_MODULE_AT_START_UP", "LOAD_MODULE_REGISTER_AT_START_UP");
        this.activity.openMainActivity(data);
    }
}
