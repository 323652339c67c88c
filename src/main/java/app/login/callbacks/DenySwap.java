/*
 * Denies one received swap request after authentication. onAuthenticated sends a JWT-authenticated
 * GET to the deny URL for the swap's uid. On success it passes only the "resultset" part of the
 * response to callback. An error response is handed to CeloMancaServices.processResponse. If that
 * authenticates again, a new DenySwap for the same swap and callback is queued through
 * services.retry. Cancellation and errors reach callback only when it is non-null.
 */
package app.login.callbacks;

import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans.SwapsRecived;

/**
 * Deny a received swap request.
 */
public class DenySwap implements CeloMancaServices.AuthListener {

    public final CeloMancaServices services;
    public final SwapsRecived.SwapRecived swap;
    public final CeloMancaServices celomanca;
    public final CeloMancaServices.CallbackListener callback;

    public DenySwap(CeloMancaServices celomancaServices, SwapsRecived.SwapRecived swap, CeloMancaServices celomanca, CeloMancaServices.CallbackListener callback) {
        this.services = celomancaServices;
        this.swap = swap;
        this.celomanca = celomanca;
        this.callback = callback;
    }

    @Override
    public void onCancelled() {
        if (callback != null) callback.onCancelled();
    }

    @Override
    public void onAuthenticated() {
        String swapId = swap.uid;
        // A swap uid of S gives <base>/api/exchanges/S/deny?; the denial is carried entirely by
        // this path, with no body.
        String url = services.getBaseUrl() + "/api/exchanges/" + swapId + "/deny?";
        celomanca.get(url, CeloMancaServices.CelomancaAuthType.CelomancaAuthType_JWT, new CeloMancaServices.ResponseListener() {
            @Override
            public void onCancelled() {
                if (callback != null) callback.onCancelled();
            }

            @Override
            public void onErrorResponse(String msg, m.a.c_2 resp) {
                CeloMancaServices.processResponse(services, resp, new CeloMancaServices.AuthListener() {
                    @Override
                    public void onCancelled() {
                        if (callback != null) callback.onCancelled();
                    }

                    @Override
                    public void onAuthenticated() {
                        // The new instance uses services in place of celomanca, so the retried GET
                        // goes through services.
                        services.retry(new DenySwap(services, swap, services, callback));
                    }

                    @Override
                    public void onError(String msg) {
                        if (callback != null) callback.onError(msg);
                    }
                });
            }

            @Override
            public void onSuccess(Object resp) {
                if (callback != null) {
                    // The rest of the response is dropped; callback receives just the "resultset"
                    // entry.
                    callback.onSuccess(((m.a.c_2) resp).optJSONArray("resultset"));
                }
            }
        });
    }

    @Override
    public void onError(String msg) {
        if (callback != null) callback.onError(msg);
    }
}
