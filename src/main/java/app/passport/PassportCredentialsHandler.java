/*
 * Handles the response of a credentials login request for the passport. A 200 response is parsed
 * as a login bean and, when a user object already exists, attached to it and passed to
 * validateUser. Other outcomes end in passport.showError with a localized message: the
 * credential-error text when the body contains "invalid_grant", the generic-error text otherwise.
 */
package app.passport;

import app.i18n.LanguageManager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;
import com.weltaren.icalciatori.fragments.login.panini_passport.beans.Error;
import com.weltaren.icalciatori.fragments.login.panini_passport.beans.UserBean;

import org.apache.http.Header;

public class PassportCredentialsHandler extends AsyncHttpResponseHandler {

    public final PaniniPassport passport;

    public PassportCredentialsHandler(PaniniPassport passport) {
        super();
        this.passport = passport;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        try {
            String error_msg = "";

            // Without a response body the throwable's localized message is shown, and that message
            // may be null.
            if (error != null)
                error_msg = error.getLocalizedMessage();

            if (responseBody != null) {
                String resultData = new String(responseBody);

                String genericError = LanguageManager.getInstance().translate("passport.login.alert.generic_error.label");

                // A body always overrides the throwable's text, e.g. {"error":"invalid_grant"}
                // selects the credential-error label and any other body selects the generic label.
                String message = resultData.contains("invalid_grant")
                        ? LanguageManager.getInstance().translate("passport.login.alert.credential_error.label") : genericError;
                error_msg = message;
            }

            passport.showError(error_msg);

        } catch (Exception e) {
            // An exception while translating or showing is only logged, so no error reaches the
            // user in that case.
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] data) {
        if(statusCode == 200) {
            String resultData = new String(data);
            UserBean.LoginBean login = (UserBean.LoginBean) PaniniPassport.fromJson(resultData, UserBean.LoginBean.class);

            // The login is attached only to an existing user; unlike PassportLoginHandler, no user
            // is created here, and a 200 without a user is handled as an error.
            if(passport.user != null) {
                passport.user.login = login;
                passport.validateUser(passport.user);
            }
            else {
                try {
                    String resultData1 = new String(data);
                    Error errorResult = (Error) PaniniPassport.fromJson(resultData1, Error.class);

                    String genericError = LanguageManager.getInstance().translate("passport.login.alert.generic_error.label");

                    // Same message rule as onFailure, applied to a 200 body when no user exists.
                    String message = resultData1.contains("invalid_grant")
                            ? LanguageManager.getInstance().translate("passport.login.alert.credential_error.label") : genericError;
                    String error_msg = message;

                    passport.showError(error_msg);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            try {
                String resultData = new String(data);
                Error errorResult = (Error) PaniniPassport.fromJson(resultData, Error.class);

                String genericError = LanguageManager.getInstance().translate("passport.login.alert.generic_error.label");

                // Non-200 codes delivered as success use the same invalid_grant check on the body.
                String message = resultData.contains("invalid_grant")
                        ? LanguageManager.getInstance().translate("passport.login.alert.credential_error.label") : genericError;
                String error_msg = message;

                passport.showError(error_msg);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
