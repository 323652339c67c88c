/*
 * Contract an authentication backend fills in: session check, callback-based token and account
 * fetching, logout, reset, and stored token and user id getters.
 */
package auth;

public abstract class AuthService {

    public abstract boolean isLoggedIn();
    public abstract void fetchJwt(ValueCallback2<String, Exception> callback);
    public abstract void fetchAccount(AccountCallback<AccountInfo, Exception> callback);
    public abstract void reset();
    public abstract void logout2();
    public abstract String getJwt();
    public abstract String getUid();
}
