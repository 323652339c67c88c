/*
 * Adapts a result callback to an authentication listener. Cancellation and errors pass straight
 * through with the same message, while success is reported as authentication and its response
 * object is not forwarded. When the listener is null, every event is ignored.
 */
package app.login.callbacks;

import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;

/**
 * Bridges a CallbackListener to an AuthListener.
 */
public class CallbackBridge implements CeloMancaServices.CallbackListener {

    public final CeloMancaServices.AuthListener listener;

    public CallbackBridge(CeloMancaServices celomancaServices, CeloMancaServices.AuthListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancelled() {
        if (listener != null) listener.onCancelled();
    }

    @Override
    public void onError(String msg) {
        if (listener != null) {
            listener.onError(msg);
        }
    }

    @Override
    public void onSuccess(Object response) {
        if (listener != null) {
            listener.onAuthenticated();
        }
    }
}
