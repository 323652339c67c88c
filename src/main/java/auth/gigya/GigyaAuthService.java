/*
 * Implements the authentication contract on top of the Gigya SDK singleton. Token and account
 * requests are sent asynchronously, and the SDK's callbacks are translated into the caller's
 * callback: the JWT is taken from an accounts.getJWT API response, and the account is mapped into
 * an AccountInfo with a derived short code. isLoggedIn asks the SDK for its session on every call.
 * getJwt and getUid only return public fields of the shared instance.
 */
package auth.gigya;

import com.gigya.android.sdk.Gigya;
import com.gigya.android.sdk.GigyaCallback;
import com.gigya.android.sdk.GigyaLoginCallback;
import com.gigya.android.sdk.account.models.GigyaAccount;
import com.gigya.android.sdk.account.models.Profile;
import com.gigya.android.sdk.api.GigyaApiResponse;
import com.gigya.android.sdk.network.GigyaError;
import com.gigya.android.sdk.session.SessionInfo;

import app.login.callbacks.TokenLoginCallback;
import auth.AccountCallback;
import auth.AccountInfo;
import auth.AuthService;
import auth.ValueCallback2;

import java.util.HashMap;

public class GigyaAuthService extends AuthService {

    /**
     * Shared instance returned by getInstance; it stays null until the first call.
     */
    public static GigyaAuthService instance;

    /**
     * getJwt and getUid read these fields without contacting the SDK; fetchJwt passes its token to
     * the callback and does not store it here.
     */
    public String jwtToken = "";
    public String uid = "";
    public String sessionId = "";
    public String lastError = "";

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static GigyaAuthService getInstance() {
        if (instance == null) {
            instance = new GigyaAuthService();
        }
        return instance;
    }

    @Override public String getJwt() {
        return jwtToken;
    }

    /**
     * callback must be a TokenLoginCallback: ValueCallback2 declares no methods, so every outcome
     * is delivered through that cast.
     */
    @Override public void fetchJwt(ValueCallback2<String, Exception> callback) {
        HashMap<String, Object> params = new HashMap<>();
        Gigya.getInstance(GigyaAccount.class)
                .send("accounts.getJWT", params, new GigyaCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        GigyaApiResponse response = (GigyaApiResponse) o;
                        // Success needs both status 200 and an id_token field. A 200 without the
                        // field, or any other status, reaches onFailure with the response's error
                        // details.
                        if (response.getStatusCode() == 200) {
                            if (response.contains("id_token")) {
                                String token = response.getField("id_token", String.class);
                                ((TokenLoginCallback) callback).onSuccess(token);
                            } else {
                                ((TokenLoginCallback) callback)
                                        .onFailure(new Exception(response.getErrorDetails()));
                            }
                        } else {
                            ((TokenLoginCallback) callback)
                                    .onFailure(new Exception(response.getErrorDetails()));
                        }
                    }

                    // A null SDK error still produces a failure, with an empty message.
                    @Override
                    public void onError(GigyaError gigyaError) {
                        ((TokenLoginCallback) callback).onFailure(
                                new Exception(gigyaError != null ?
                                        gigyaError.getLocalizedMessage() : ""));
                    }
                });
    }

    @Override public String getUid() {
        return uid;
    }

    @Override public void fetchAccount(final AccountCallback<AccountInfo, Exception> callback) {

        // getAccount answers asynchronously; all fields are copied from the returned profile
        // before callback.onSuccess runs.
        Gigya.getInstance(GigyaAccount.class).getAccount(new GigyaLoginCallback() {
            @Override
            public void onSuccess(Object o) {
                GigyaAccount account = (GigyaAccount) o;
                Profile profile = account.getProfile();

                AccountInfo accountInfo = new AccountInfo();

                accountInfo.firstName = profile.getFirstName();
                accountInfo.lastName = profile.getLastName();
                accountInfo.email = profile.getEmail();
                int birthDay = profile.getBirthDay();
                accountInfo.birthMonth = profile.getBirthMonth();
                int birthYear = profile.getBirthYear();
                accountInfo.uid = account.getUID();

                // A missing name counts as length 0, so the letter picks below fall back to their
                // defaults and never read a null string.
                int firstNameLength = accountInfo.firstName != null ? accountInfo.firstName.length() : 0;
                int lastNameLength = accountInfo.lastName != null ? accountInfo.lastName.length() : 0;

                // Short code: 2nd and 3rd letters of first and last name (with defaults) plus the birth month
                char firstChar = firstNameLength > 1 ? accountInfo.firstName.charAt(1) : 'o';
                char secondChar = firstNameLength > 2 ? accountInfo.firstName.charAt(2) : 'r';
                char thirdChar = lastNameLength > 1 ? accountInfo.lastName.charAt(1) : 'd';
                char fourthChar = lastNameLength > 2 ? accountInfo.lastName.charAt(2) : 'p';
                // Example: first name "Ab", last name null, birth month 3 gives 'b', default 'r',
                // defaults 'd' and 'p', then "03", so "brdp03"; %02d pads one-digit months.
                accountInfo.shortCode = "" + firstChar + secondChar + thirdChar + fourthChar
                        + String.format("%02d", accountInfo.birthMonth);

                callback.onSuccess(accountInfo);
            }

            @Override
            public void onError(GigyaError gigyaError) {
                callback.onError(new Exception(gigyaError != null ? gigyaError.getLocalizedMessage() : ""));
            }
        });
    }

    /**
     * True only when the SDK holds a session object and reports it valid.
     */
    @Override public boolean isLoggedIn() {
        SessionInfo sessionInfo = Gigya.getInstance().getSession();
        return sessionInfo != null && sessionInfo.isValid();
    }

    @Override public void logout2() {
        Gigya.getInstance().logout();
    }

    @Override public void reset() {
    }

}
