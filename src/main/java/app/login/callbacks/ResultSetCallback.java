/*
 * On success, passes a response's "resultset" part to a result callback. Cancellation and error
 * responses are mapped to the same callback, dropping any error body. Every event is ignored when
 * callback is null.
 */
package app.login.callbacks;

import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;

/**
 * Extracts "resultset" array from response and forwards it to the delegate callback.
 */
public class ResultSetCallback implements CeloMancaServices.ResponseListener {

    public final CeloMancaServices.CallbackListener callback;

    public ResultSetCallback(CeloMancaServices celomancaServices, CeloMancaServices.CallbackListener callback) {
        this.callback = callback;
    }

    @Override
    public void onCancelled() {
        if (callback != null) callback.onCancelled();
    }

    @Override
    public void onErrorResponse(String msg, m.a.c_2 resp) {
        // Only the message is forwarded; resp is not examined, so no re-authentication happens
        // here.
        if (callback != null) callback.onError(msg);
    }

    @Override
    public void onSuccess(Object resp) {
        if (callback != null) callback.onSuccess(((m.a.c_2) resp).optJSONArray("resultset"));
    }
}
