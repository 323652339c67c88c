/*
 * Login screen that collects an email and a password, hands them to the PaniniPassport singleton
 * and reacts to the results through the PassportListener callbacks. The fragment takes the
 * passport's single listener slot in onResume only when it is empty, and gives it up in onPause
 * only while it still holds it, so this fragment gets callbacks only while it is resumed. Saving a
 * user opens UsernameRequestFragment under the REQUEST_USERNAME tag. A finished login or update
 * shows a success alert, notifies the optional LoginListener, and then either restarts
 * MainActivity or pops this layer.
 */
package auth.passport.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.weltaren.collectors.BaseFragmentActivity;
import com.weltaren.collectors.MainActivity;
import com.weltaren.collectors.R;
import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;
import com.weltaren.icalciatori.fragments.login.panini_passport.beans.UserBean;

import app.passport.PassportListener;
import app.passport.registration.RegistrationFragment;
import app.passport.registration.RegistrationFragment2;
import app.analytics.AppHelper;
import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;

public class PassportLoginFragment extends RegistrationFragment
        implements View.OnClickListener, PassportListener {

    /**
     * Title and message use the same generic error key, so one translated text appears twice.
     */
    @Override
    public void onDismissDialog() {
        // Hide loader
        hideLoader();

        // Show error message
        showAlert(
                LanguageManager.getInstance().translate("alert.generic.error"),
                LanguageManager.getInstance().translate("alert.generic.error")
        );
    }

    /**
     * The error text is shown exactly as received, without translation.
     */
    @Override
    public void onErrorMessage(String error) {
        // Hide loader
        hideLoader();

        // Show error message
        showGenericError(error);
    }


    /**
     * Lets the hosting code react to a completed login; onUserUpdated calls it.
     */
    public interface LoginListener {
        void onLoginSuccess();
    }

    /**
     * Optional; when it is null nobody is notified, and onUserUpdated checks for that.
     */
    public LoginListener callback = null;

    /**
     * The server-supplied message becomes the alert body, so error must be non-null.
     */
    @Override
    public void onApiError(com.weltaren.icalciatori.fragments.login.panini_passport.beans.Error error) {
        // Hide loader
        hideLoader();

        // Show error message
        showAlert(LanguageManager.getInstance().translate("alert.generic.error"), error.message
                );

    }

    /**
     * Handled like onDismissDialog: the loader is hidden and the generic error is shown.
     */
    @Override
    public void onLogout() {
        // Hide loader
        hideLoader();

        // Show error message
        showAlert(
                LanguageManager.getInstance().translate("alert.generic.error"),
                LanguageManager.getInstance().translate("alert.generic.error")
        );
    }

    /**
     * Same handling as onLogout.
     */
    @Override
    public void onSessionExpired() {
        // Hide loader
        hideLoader();

        // Show error message
        showAlert(
                LanguageManager.getInstance().translate("alert.generic.error"),
                LanguageManager.getInstance().translate("alert.generic.error")
        );
    }

    @Override
    public void onProfileLoaded(UserBean userBean) {

    }

    /**
     * Pops back to the username-request entry and then reuses onUserUpdated. Passing null works
     * because onUserUpdated never reads its argument.
     */
    @Override
    public void onLoginSuccess(UserBean userBean) {
        // Hide loader
        hideLoader();

        // Close layer
        popBackStackTo("REQUEST_USERNAME");

        onUserUpdated(null);
    }

    /**
     * Shows a maintenance dialog; the loader is left as it is.
     */
    @Override
    public void onLoginRetry() {

        String title = LanguageManager.getInstance().translate("alert.generic.error");
        String message = LanguageManager.getInstance().translate("error.label.service.maintenance");

        AlertDialogHelper.showDialog(getActivity(),
                title,
                message,
                getString(android.R.string.ok), "", null, null);
    }

    @Override
    public void onUserUpdated(UserBean userBean) {
        // Hide loader
        hideLoader();

        // Show info message
        LanguageManager i18n = LanguageManager.getInstance();
        AppHelper.showAlert(
                i18n.translate("alert.generic.info"),
                i18n.translate("login.label.success"),
                "OK",
                null, null, null
        );

        // Notify listener
        if (callback != null) {
            // Runs before the navigation below, so the listener is called before this layer is
            // closed or the activity is finished.
            callback.onLoginSuccess();
        }

        // Close all layers
        if (getActivity().getSupportFragmentManager().getFragments().isEmpty()) {
            // When the manager holds no fragments there is nothing to pop, so MainActivity is
            // started and this activity is finished.
            startActivity(new Intent(getActivity(), MainActivity.class));
            getActivity().finish();
        } else {
            // The host must be a BaseFragmentActivity here. Availability goes back to NONE,
            // undoing the LOGIN value set in onResume, before the layer is popped.
            BaseFragmentActivity fragmentActivity = (BaseFragmentActivity) getActivity();
            fragmentActivity.moduleAvailable = BaseFragmentActivity.MODULE_AVAILABLE.NONE;
            fragmentActivity.applyModuleAvailability(fragmentActivity.moduleAvailable);
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onShare() {

    }

    @Override
    public void onNavigateBack() {

    }

    @Override
    public void onUserSaved(UserBean userBean) {
        // Hide loader
        hideLoader();

        // Open request username fragment
        RegistrationFragment registrationFragment = new UsernameRequestFragment();

        // The saved user travels as a Serializable under CACHED_USER_INFO. REQUEST_USERNAME is the
        // tag that onLoginSuccess and the username screen's cancel button pop back to.
        Bundle bundle = new Bundle();
        bundle.putSerializable("CACHED_USER_INFO", userBean);

        registrationFragment.setArguments(bundle);

        showFragment("REQUEST_USERNAME", registrationFragment);
    }

    /**
     * Only stops the loader; no message is shown.
     */
    @Override
    public void onPolicyRequired() {
        // Hide loader
        hideLoader();
    }

    /**
     * Ignores the text. UsernameRequestFragment calls this on whichever listener is registered
     * before posting a nickname, and here that only brings back the loader.
     */
    @Override
    public void onShowMessage(String message) {
        // Show loader
        showLoader();
    }

    /**
     * Shows only the generic error, not the username-specific text that UsernameRequestFragment
     * uses for the same event.
     */
    @Override
    public void onNicknameCleared(UserBean userBean) {
        // Hide loader
        hideLoader();

        // Show error message
        showGenericError(LanguageManager.getInstance().translate("alert.generic.error"));
    }

    public static final int ROOT_LEVEL = 0;


    // ============================================
    // BEGIN OVERRIDE
    // ============================================

    @Override
    public View createContentView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Configure layout
        View rootView = inflater.inflate(R.layout.fragment_passport_login, container, true);

        // Default values
        EditText emailView = (EditText) rootView.findViewById(R.id.name);
        // Hints come from the translation table at runtime.
        emailView.setHint(LanguageManager.getInstance().translate("login.label.email"));
        EditText passwordView = (EditText) rootView.findViewById(R.id.password);
        passwordView.setHint(LanguageManager.getInstance().translate("login.label.password"));

        // Load data from passport bean
        UserBean userBean = PaniniPassport.getInstance(getActivity()).loadUserInfo();

        // Prefills from the passport's stored user; a null bean or null fields leave the inputs as
        // they are.
        if (userBean != null) {
            if (userBean.email != null) {
                emailView.setText(userBean.email);
            }
            if (userBean.password != null) {
                passwordView.setText(userBean.password);
            }
        }

        // Listeners
        rootView.findViewById(R.id.send).setOnClickListener(this);
        // Only send, registration_link and password_forgotten get this listener; the switch in
        // onClick decides what each one does.
        rootView.findViewById(R.id.registration_link).setOnClickListener(this);
        rootView.findViewById(R.id.password_forgotten).setOnClickListener(this);

        // Handle back arrow
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key is always consumed. Other keys return false so normal handling
                // continues.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // An empty fragment list means there is nothing to pop, so the user goes to
                    // MainActivity and this activity closes.
                    if (getActivity().getSupportFragmentManager().getFragments().isEmpty()) {
                        // Open main activity
                        startActivity(new Intent(getActivity(), MainActivity.class));
                        getActivity().finish();
                    } else {
                        // Close layer
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                    return true;
                }
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();

        PaniniPassport passport = PaniniPassport.getInstance(getActivity());

        // Clears the slot only if it still holds this fragment, so a listener registered by
        // another screen in the meantime is kept.
        if (passport.listener != null && passport.listener == this) {
            passport.listener = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Marks the login module as available while this screen is resumed; onUserUpdated sets it
        // back to NONE.
        if (getActivity() != null && getActivity() instanceof BaseFragmentActivity) {
            BaseFragmentActivity fragmentActivity = (BaseFragmentActivity) getActivity();
            fragmentActivity.moduleAvailable = BaseFragmentActivity.MODULE_AVAILABLE.LOGIN;
            fragmentActivity.applyModuleAvailability(fragmentActivity.moduleAvailable);
        }

        PaniniPassport passport = PaniniPassport.getInstance(getActivity());

        // Never overwrites a listener another screen already registered; in that case this
        // fragment receives no passport callbacks.
        if (passport.listener == null) {
            passport.listener = this;
        }

        // Refills the fields from the stored user on every resume, overwriting what was typed
        // before the pause whenever the stored values are non-null.
        if (getView() != null) {
            // Default values
            EditText emailView = (EditText) getView().findViewById(R.id.name);
            EditText passwordView = (EditText) getView().findViewById(R.id.password);
            // Load data from passport bean
            UserBean userBean = PaniniPassport.getInstance(getActivity()).loadUserInfo();
            if (userBean != null) {
                if (userBean.email != null) {
                    emailView.setText(userBean.email);
                }
                if (userBean.password != null) {
                    passwordView.setText(userBean.password);
                }
            }
        }

    }

    // ============================================
    // END OVERRIDE
    // ============================================


    // ============================================
    // BEGIN ONCLICK LISTENER
    // ============================================

    @Override
    public void onClick(View view) {
        // Available buttons here
        Intent browserIntent = new Intent();

        // The intent built above is used only by the password_forgotten branch.
        switch (view.getId()) {
            case R.id.login_header:
                // Open registration fragment
                showFragment("REGISTRATION_FRAGMENT", new RegistrationFragment2());
                break;
            case R.id.password_forgotten: {
                browserIntent.setAction(Intent.ACTION_VIEW);
                // Password recovery page for the current language
                PaniniPassport passport = PaniniPassport.getInstance(getActivity());
                // Dashes become underscores for the path. For example, "en-GB" gives baseUrl +
                // "/en_GB/account/recovery".
                String language = LanguageManager.getInstance().currentLanguage.replace("-", "_");
                browserIntent.setData(Uri.parse(passport.getBaseUrl() + "/" + language + "/account/recovery"));
                startActivity(browserIntent);
                break;
            }
            case R.id.registration_link:
                // Open registration fragment
                showFragment("REGISTRATION_FRAGMENT", new RegistrationFragment2());
                break;
            case R.id.send:
                // Obtain login data
                if (getView() != null) {
                    // Show loader
                    showLoader();

                    // Call login
                    String username = ((EditText) getView().findViewById(R.id.name)).getText().toString();
                    String password = ((EditText) getView().findViewById(R.id.password)).getText().toString();

                    // Values are sent exactly as typed. The result arrives later through the
                    // PassportListener callbacks, and those hide the loader.
                    PaniniPassport.getInstance(getActivity()).login(username, password);

                    // Hide keyboard
                    if (getActivity().getCurrentFocus() != null) {
                        // The keyboard is hidden only when some view has focus, because that
                        // view's window token is needed.
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                }
                break;
            default:
                break;
        }
    }

    /* END BUTTONS LISTENER */


}
