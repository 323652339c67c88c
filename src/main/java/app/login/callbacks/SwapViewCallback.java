/*
 * Keeps services.swapView in step with the first entry of a response's "swapviews" list and
 * reports the current swap view to callback. Errors and cancellation pass straight through to
 * callback.
 */
package app.login.callbacks;

import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;
import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.beans.SwapView;

/**
 * Parses swapviews and updates CeloMancaServices.swapView
 */
public class SwapViewCallback implements CeloMancaServices.ResponseListener {

    public final CeloMancaServices services;
    public final CeloMancaServices.CallbackListener callback;

    public SwapViewCallback(CeloMancaServices celomancaServices, CeloMancaServices.CallbackListener callback) {
        this.services = celomancaServices;
        this.callback = callback;
    }

    @Override
    public void onCancelled() {
        if (callback != null) callback.onCancelled();
    }

    @Override
    public void onErrorResponse(String msg, m.a.c_2 resp) {
        if (callback != null) {
            callback.onError(msg);
        }
    }

    @Override
    public void onSuccess(Object resp) {
        // The swap view is parsed and stored only when callback is non-null.
        if (callback != null) {
            m.a.c_2 response = (m.a.c_2) resp;
            if (response != null) {
                m.a.a swapViews = response.optJSONArray("swapviews");
                if (swapViews != null) {
                    // Only the first element is parsed with CeloMancaServices.parseJson and
                    // stored; any further entries are ignored.
                    if (swapViews.length() != 0) {
                        m.a.c_2 first = swapViews.optJSONObject(0);
                        services.swapView = (SwapView) CeloMancaServices.parseJson(first.toString(), SwapView.class);
                    }
                }
            }
            // callback receives services.swapView, so a missing or empty "swapviews" list yields
            // whatever services already held, such as a value stored by an earlier call.
            callback.onSuccess(services.swapView);
        }
    }
}
