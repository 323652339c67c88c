/*
 * Handles the login request response. A 200 body becomes the login bean of the passport's user,
 * creating the user if none exists, and the user is passed to validateUser. The failure callback
 * and non-200 codes call passport.logout with the raw body.
 */
package app.passport;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;
import com.weltaren.icalciatori.fragments.login.panini_passport.beans.Error;
import com.weltaren.icalciatori.fragments.login.panini_passport.beans.UserBean;

import org.apache.http.Header;

public class PassportLoginHandler extends AsyncHttpResponseHandler {

    public final PaniniPassport passport;

    public PassportLoginHandler(PaniniPassport passport) {
        super();
        this.passport = passport;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        try {
            // A null responseBody makes the String constructor throw; the exception is caught, so
            // no logout happens.
            String resultData = new String(responseBody);
            Error errorResult = (Error) PaniniPassport.fromJson(resultData, Error.class);
            passport.logout(resultData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] data) {
        if(statusCode == 200) {
            String resultData = new String(data);
            UserBean.LoginBean login = (UserBean.LoginBean) PaniniPassport.fromJson(resultData, UserBean.LoginBean.class);

            // Creating the user here means every 200 login reaches validateUser, unlike
            // PassportCredentialsHandler.
            if (passport.user == null)
                passport.user = new UserBean();

            passport.user.login = login;
            passport.validateUser(passport.user);
        }
        else {
            try {
                String resultData = new String(data);
                Error errorResult = (Error) PaniniPassport.fromJson(resultData, Error.class);
                passport.logout(resultData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
