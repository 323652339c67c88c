/*
 * Final step of the login chain. Once AuthService yields a token, it builds the login body from
 * the profile held by AuthProfileCallback and posts it with Basic auth to the public login
 * endpoint. The auth block (type, userid, token, plus two extra keys for one login type) is nested
 * inside the user details. The reply goes to a LoginResponseCallback, which stores the login, and
 * failures reach the listener of the originating AuthProfileCallback.
 */
package app.login.callbacks;

import com.weltaren.collectors.loginsystem.LoginFactory;
import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;

import app.i18n.LanguageManager;
import m.a.c_2;
import auth.AccountInfo;
import auth.ResultCallback;

import org.json.JSONException;

public class TokenLoginCallback implements ResultCallback<String, Exception> {

    public final AuthProfileCallback profileCallback;
    public final AccountInfo accountInfo;

    public TokenLoginCallback(final AuthProfileCallback profileCallback, final AccountInfo accountInfo) {
        this.profileCallback = profileCallback;
        this.accountInfo = accountInfo;
    }

    @Override
    public void onFailure(final Exception t) {
        if (profileCallback.listener != null) {
            profileCallback.listener.onError(t.getLocalizedMessage());
        }
    }

    @Override
    public void onSuccess(final String token) {
        String loginType;
        // type is the string passport for LoginPassport and the other literal for every other
        // login type.
        if (LoginFactory.getInstance().loginType == LoginFactory.LoginType.LoginPassport) {
            loginType = "passport";
        } else {
            loginType = "gigya";
        }

        final c_2 auth = new c_2();

        try {
            auth.put("type", loginType);
            auth.put("userid", accountInfo.uid);
            auth.put("token", token);
            // Unlike the choice above, this tests for one specific type, so a login type other
            // than the two named would get the else-branch type but neither extra key.
            if (LoginFactory.getInstance().loginType == LoginFactory.LoginType.LoginGigya) {
                auth.put("apikey", profileCallback.callback.getJwt());
                auth.put("datacenter", profileCallback.callback.getUid());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final c_2 userDetails = new c_2();
        try {
            userDetails.put("name", accountInfo.firstName);
            userDetails.put("surname", accountInfo.lastName);
            userDetails.put("email", accountInfo.email);
            userDetails.put("nickname", accountInfo.shortCode);
            userDetails.put("lang", LanguageManager.getInstance().currentLanguage);
            userDetails.put("auth", auth);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The service instance is looked up again from the stored context instead of reusing
        // profileCallback.services.
        final CeloMancaServices ins = CeloMancaServices.getInstance(profileCallback.services.context);
        final String loginUrl = "/public/acl/auth/login";
        final String loginEndpointUrl = ins.getBaseUrl() + loginUrl;

        final LoginResponseCallback listener = new LoginResponseCallback(ins, new DelegatingCallback(this));

        ins.post(loginEndpointUrl, userDetails, CeloMancaServices.CelomancaAuthType.CelomancaAuthType_Basic, listener);
    }

}
