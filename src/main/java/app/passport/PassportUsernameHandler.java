/*
 * Handles the response to setting the passport user's username. On a 200 response the body is
 * parsed as SetUserNameResponse: if the name was set the listener receives onLoginSuccess with the
 * current user, otherwise the user's nickname is cleared and onNicknameCleared is sent. Failures
 * and other codes show the Error bean's text through passport.showError.
 */
package app.passport;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;
import com.weltaren.icalciatori.fragments.login.panini_passport.beans.Error;
import com.weltaren.icalciatori.fragments.login.panini_passport.beans.SetUserNameResponse;

import org.apache.http.Header;

public class PassportUsernameHandler extends AsyncHttpResponseHandler {

    public final PaniniPassport passport;

    public PassportUsernameHandler(PaniniPassport passport) {
        super();
        this.passport = passport;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        try {
            String resultData = new String(responseBody);
            Error errorResult = (Error) PaniniPassport.fromJson(resultData, Error.class);
            // The server's own error text is shown here, not a localized label as in
            // PassportCredentialsHandler.
            passport.showError(errorResult.getError());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] data) {

        if(statusCode == 200) {
            String resultData = new String(data);
            SetUserNameResponse response = (SetUserNameResponse) PaniniPassport.fromJson(resultData, SetUserNameResponse.class);

            // When the name was not set, passport.user is dereferenced, so a user must exist
            // before this request is sent.
            if (response.isUsernameSetted()) {
                if (passport.listener != null)
                    passport.listener.onLoginSuccess(passport.user);
            } else {
                // The nickname is cleared before notifying, so the listener receives the user
                // without a nickname.
                passport.user.nickname = null;

                if(passport.listener != null)
                    passport.listener.onNicknameCleared(passport.user);
            }
        }
        else {
            try {
                String resultData = new String(data);
                Error errorResult = (Error) PaniniPassport.fromJson(resultData, Error.class);
                // Non-200 codes delivered as success are shown the same way as onFailure.
                passport.showError(errorResult.getError());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
