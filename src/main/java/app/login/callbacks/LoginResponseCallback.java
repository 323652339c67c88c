/*
 * Handles the reply to the login request. The reply text is parsed into a CeloMancaUserLogin and
 * stored through services.saveLogin, and only then is the listener told of success, with the raw
 * reply rather than the parsed login. Abort and error go straight to the listener when one is set.
 */
package app.login.callbacks;

import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;
import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;
import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.beans.CeloMancaUserLogin;

import m.a.c_2;

public class LoginResponseCallback implements CeloMancaServices.ResponseListener {

    public final CeloMancaServices services;
    public final CeloMancaServices.CallbackListener listener;

    public LoginResponseCallback(final CeloMancaServices services, final CeloMancaServices.CallbackListener listener) {
        this.services = services;
        this.listener = listener;
    }

    @Override
    public void onAbort() {
        if (listener != null) {
            listener.onAbort();
        }
    }

    @Override
    public void onError(final String error, final c_2 obj) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    @Override
    public void onSuccess(final Object result) {
        // The reply is read through toString, so any reply object is accepted; a parse that yields
        // null is reported to the listener as an error.
        final CeloMancaUserLogin log = (CeloMancaUserLogin) PaniniPassport.fromJson(result.toString(), CeloMancaUserLogin.class);
        if (log != null) {
            // Saving comes before the listener call, so whatever the listener does runs after the
            // login is stored.
            services.saveLogin(log);
            if (listener != null) {
                listener.onSuccess(result);
            }
        } else {
            if (listener != null) {
                listener.onError("");
            }
        }

    }

}
