/*
 * First step of the login chain: it receives the account profile from AuthService, then asks the
 * same service for a token and hands itself and the profile to a TokenLoginCallback, which
 * finishes the login. That callback reads all three fields, which is why they are public.
 */
package app.login.callbacks;

import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;

import auth.AccountCallback;
import auth.AccountInfo;
import auth.AuthService;

public class AuthProfileCallback implements AccountCallback {

    public final CeloMancaServices services;
    public final CeloMancaServices.CallbackListener listener;
    public final AuthService callback;

    public AuthProfileCallback(final CeloMancaServices services, final AuthService callback, final CeloMancaServices.CallbackListener listener) {
        this.services = services;
        this.callback = callback;
        this.listener = listener;
    }

    @Override
    public void onError(final Throwable t) {
        // Failures reach the listener only as their localized message, and are dropped when no
        // listener is set.
        final Exception e = (Exception) t;
        if (listener != null) {
            listener.onError(e.getLocalizedMessage());
        }
    }

    @Override
    public void onSuccess(final Object result) {
        final AccountInfo accountInfo = (AccountInfo) result;
        callback.fetchJwt(new TokenLoginCallback(this, accountInfo));
    }

}
