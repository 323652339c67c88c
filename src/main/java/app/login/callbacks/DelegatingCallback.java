package app.login.callbacks;

import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;

/**
 * Forwards each result to the callback reached through the holder.
 */
public class DelegatingCallback implements CeloMancaServices.CallbackListener {

    public final TokenLoginCallback holder;

    /**
     * holder must not be null, because every event reads through it.
     */
    public DelegatingCallback(TokenLoginCallback holder) {
        this.holder = holder;
    }

    @Override
    public void onCancelled() {
        // holder.outer.callback is read again on every event, so whichever callback is set at that
        // moment receives it.
        if (holder.outer.callback != null) {
            holder.outer.callback.onCancelled();
        }
    }

    @Override
    public void onError(String msg) {
        if (holder.outer.callback != null) {
            holder.outer.callback.onError(msg);
        }
    }

    @Override
    public void onSuccess(Object resp) {
        if (holder.outer.callback != null) {
            holder.outer.callback.onSuccess(resp);
        }
    }
}
