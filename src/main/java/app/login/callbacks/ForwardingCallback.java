package app.login.callbacks;

import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;

/**
 * Simple forwarding ResponseListener that delegates success/error to provided delegate.
 */
public class ForwardingCallback implements CeloMancaServices.ResponseListener {

    public final CeloMancaServices.CallbackListener delegate;

    public ForwardingCallback(CeloMancaServices celomancaServices, CeloMancaServices.CallbackListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onCancelled() {
        if (delegate != null) delegate.onCancelled();
    }

    @Override
    public void onErrorResponse(String msg, m.a.c_2 resp) {
        // The error body is dropped; the delegate gets only the message.
        if (delegate != null) delegate.onError(msg);
    }

    @Override
    public void onSuccess(Object resp) {
        // The cast lets null through but throws ClassCastException for any other type, such as a
        // String.
        if (delegate != null) delegate.onSuccess((m.a.c_2) resp);
    }
}
