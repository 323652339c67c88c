/*
 * Screen that asks for a nickname after the passport has saved a user, and posts it to the
 * passport's set-username endpoint. It shares the single PaniniPassport listener slot with other
 * screens: it claims the slot in onViewCreated and onResume only when the slot is empty, and
 * releases it in onPause and onDestroy only if it still holds it. onLoginSuccess closes the layer
 * and logs in again with the credentials it receives. onNicknameCleared reports that the nickname
 * is not available.
 */
package auth.passport.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.weltaren.collectors.R;
import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;
import com.weltaren.icalciatori.fragments.login.panini_passport.beans.UserBean;

import app.passport.PassportListener;
import app.passport.PassportUsernameHandler;
import app.passport.registration.RegistrationFragment;
import app.text.TextHelper;
import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;

public class UsernameRequestFragment extends RegistrationFragment
        implements View.OnClickListener, PassportListener {

    // ============================================
    // BEGIN OVERRIDE
    // ============================================

    @Override
    public View createContentView(final LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {

        // Configure layout
        View rootView = inflater.inflate(R.layout.fragment_request_username, container, true);


        // Listeners
        rootView.findViewById(R.id.ok).setOnClickListener(this);
        rootView.findViewById(R.id.cancel).setOnClickListener(this);

        // Only ok and cancel are wired up; onClick reads the nickname field when it is needed.
        return rootView;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            UserBean userBean = (UserBean) getArguments().getSerializable("CACHED_USER_INFO");
        }
    }

    @Override
    public void onDestroy() {
        PaniniPassport passport = PaniniPassport.getInstance(getActivity());

        // Same guarded release as in onPause, done again before destruction.
        if (passport.listener != null && passport.listener == this) {
            passport.listener = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        PaniniPassport passport = PaniniPassport.getInstance(getActivity());

        if (passport.listener != null && passport.listener == this) {
            passport.listener = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        PaniniPassport passport = PaniniPassport.getInstance(getActivity());

        // Claims the slot only when it is empty, as onViewCreated does, so whichever screen
        // registers first keeps the callbacks until it releases them.
        if (passport.listener == null) {
            passport.listener = this;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        PaniniPassport passport = PaniniPassport.getInstance(getActivity());

        if (passport.listener == null) {
            passport.listener = this;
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
        Message message = new Message();
        switch (view.getId()) {
            // Pops back to REQUEST_USERNAME, the tag under which PassportLoginFragment shows this
            // screen.
            case R.id.cancel:
                // Close layer
                popBackStackTo("REQUEST_USERNAME");
                break;
            case R.id.ok:
                // Obtain username
                if (getView() != null) {
                    String username = ((EditText) getView().findViewById(R.id.nickname)).getText().toString();

                    // Only spaces are stripped for this test. "  a " passes with length 1 and "
                    // " fails; the unstripped text is what gets sent.
                    if (username.replaceAll(" ", "").length() >= 1) {
                        // Show loader
                        showLoader();

                        // Save username
                        PaniniPassport passport = PaniniPassport.getInstance(getActivity());

                        if (passport.listener != null) {
                            // Lets the registered listener react before the request.
                            // PassportLoginFragment shows its loader; this class ignores the call.
                            passport.listener.onShowMessage(username);
                        }

                        // Validate and save current user
                        if (passport.isValidUser(passport.user, false) && passport.user != null) {
                            // Copy info
                            passport.user.nickname = username;

                            // Call username update
                            RequestParams params = new RequestParams();
                            // Form parameters carry the user's current access token and the new
                            // nickname, which is already set on passport.user before any response
                            // arrives.
                            params.add("access_token", passport.user.login.access_token);
                            params.add("username", passport.user.nickname);

                            // TextHelper.appendPassportId builds the URL from the endpoint path,
                            // and PassportUsernameHandler receives the response.
                            passport.getHttpClient().post(
                                    passport.context,
                                    TextHelper.appendPassportId(passport, new StringBuilder(), "/api/user/set/username"),
                                    params,
                                    new PassportUsernameHandler(passport)
                            );
                        } else {
                            // Without a valid user nothing is posted and the passport is notified
                            // instead; the loader shown above is not hidden here.
                            passport.notifyNotLoggedIn();
                        }

                        // Hide keyboard
                        if (getActivity().getCurrentFocus() != null) {
                            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        }
                    } else {
                        // Blank input: the loader is hidden, a generic error is shown and nothing
                        // is sent.
                        hideLoader();

                        // Show error message
                        showGenericError(LanguageManager.getInstance().translate("alert.generic.error"));
                    }
                }
                break;
        }
    }

    @Override
    public void onErrorMessage(String error) {
        // Error
        hideLoader();

        // Show error message
        showGenericError(error);
    }

    @Override
    public void onDismissDialog() {
        // Hide loader
        hideLoader();
    }

    /* END BUTTONS LISTENER */

    @Override
    public void onLoginSuccess(UserBean userBean) {
        hideLoader();

        // Close layer
        popBackStackTo("REQUEST_USERNAME");

        PaniniPassport passport = PaniniPassport.getInstance(getActivity());
        // userBean must be non-null; its email and password are reused for a new login through the
        // passport.
        passport.login(userBean.email, userBean.password);
    }

    @Override
    public void onSessionExpired() {

    }

    @Override
    public void onUserUpdated(UserBean userBean) {

    }

    @Override
    public void onNicknameCleared(UserBean userBean) {
        // The loader is cleared and the username-unavailable message is shown, so another nickname
        // can be entered.
        hideLoader();


        // Show error message
        showGenericError(LanguageManager.getInstance().translate("login.error.username_not_available"));

    }

    @Override
    public void onUserSaved(UserBean userBean) {

    }

    @Override
    public void onShowMessage(String message) {

    }

    @Override
    public void onNavigateBack() {

    }

    @Override
    public void onLoginRetry() {

        // Maintenance dialog, as in PassportLoginFragment; the loader is left as it is.
        String title = LanguageManager.getInstance().translate("alert.generic.error");
        String message = LanguageManager.getInstance().translate("error.label.service.maintenance");

        AlertDialogHelper.showDialog(getActivity(),
                title,
                message,
                getString(android.R.string.ok), "", null, null);

    }

    @Override
    public void onApiError(com.weltaren.icalciatori.fragments.login.panini_passport.beans.Error error) {

    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onProfileLoaded(UserBean userBean) {

    }

    /**
     * Only stops the loader.
     */
    @Override
    public void onPolicyRequired() {
        // Hide loader
        hideLoader();
    }
}
