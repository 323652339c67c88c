/*
 * Login screen that wires the skip, login and register buttons to their click listeners. If the
 * login handler from LoginFactory already reports a logged-in user, it goes straight to
 * MainActivity. openMainActivity shows the loader, forwards optional extras and finishes this
 * activity.
 */
package com.weltaren.collectors.splash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import auth.AuthService;

import androidx.fragment.app.FragmentActivity;

import app.login.listeners.LoginClickListener;
import app.login.listeners.LoginModuleClickListener;
import app.login.listeners.RegisterModuleClickListener;

import com.weltaren.collectors.MainActivity;
import com.weltaren.collectors.R;
import com.weltaren.collectors.loginsystem.LoginFactory;

public class LoginActivity extends FragmentActivity {
	public static final int DEFAULT_VALUE = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		findViewById(R.id.login_btn_skip).setOnClickListener(new LoginClickListener(this));
		findViewById(R.id.login_btn_login).setOnClickListener(new LoginModuleClickListener(this));
		findViewById(R.id.login_btn_register).setOnClickListener(new RegisterModuleClickListener(this));

        // A null handler counts as not logged in, so the screen stays up with its buttons.
        AuthService authService = LoginFactory.getInstance().getLoginHandler();
        if (authService != null && authService.isLoggedIn()) {
            openMainActivity(null);
        }
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * finish() removes the login screen from the back stack, so Back from MainActivity does not
	 * return here.
	 */
	public final void openMainActivity(Bundle extras) {
		findViewById(R.id.collection_spinning_loader).setVisibility(View.VISIBLE);
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        if(extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        finish();
	}

}
