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
        // holder.profileCallback.listener is read again on every event, so whichever callback is set at that
        // moment receives it.
        if (holder.profileCallback.listener != null) {
            holder.profileCallback.listener.onCancelled();
        }
    }

    @Override
    public void onError(String msg) {
        if (holder.profileCallback.listener != null) {
            holder.profileCallback.listener.onError(msg);
        }
    }

    @Override
    public void onSuccess(Object resp) {
        if (holder.profileCallback.listener != null) {
            holder.profileCallback.listener.onSuccess(resp);
        }
    }
}
