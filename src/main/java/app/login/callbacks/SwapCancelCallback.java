/*
 * Cancels a swap offer the user sent, following the same authorize, request and retry path as
 * accepting one. onAuthorized sends a JWT request through services1 to a cancel URL built from the
 * offer's uid. On a request error, CeloMancaServices.authenticate gets the error payload, and a
 * successful reauthorization hands a new SwapCancelCallback for the same offer to retryAuth.
 * Success reports null to the listener, so callers learn only that the cancel went through.
 */
package app.login.callbacks;

import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans.SwapsSent;

import m.a.c_2;

public class SwapCancelCallback implements CeloMancaServices.AuthListener {

    public final CeloMancaServices services;
    public final CeloMancaServices services1;
    public final SwapsSent.SwapSent sent;
    public final CeloMancaServices.CallbackListener listener;

    public SwapCancelCallback(final CeloMancaServices services, final SwapsSent.SwapSent sent, final CeloMancaServices ins, final CeloMancaServices.CallbackListener listener) {
        this.services = services;
        this.sent = sent;
        this.services1 = ins;
        this.listener = listener;
    }

    @Override
    public void onAbort() {
        if (listener != null) {
            listener.onAbort();
        }
    }

    @Override
    public void onAuthorized() {
        final String id = sent.uid;
        // For uid 7 the URL is the base URL plus /api/exchanges/7/cancel? with no query
        // parameters.
        String url = services.getBaseUrl() + "/api/exchanges/" + id + "/cancel?";
        services1.requestWithJwt(url, CeloMancaServices.CelomancaAuthType.CelomancaAuthType_JWT, new CeloMancaServices.ResponseListener() {

            @Override
            public void onAbort() {
                if (listener != null) {
                    listener.onAbort();
                }
            }

            @Override
            public void onError(final String error, final c_2 obj) {
                CeloMancaServices.authenticate(services, obj, new CeloMancaServices.AuthListener() {

                    @Override
                    public void onAbort() {
                        if (listener != null) {
                            listener.onAbort();
                        }
                    }

                    @Override
                    public void onAuthorized() {
                        // The retry is built with services in both service slots, so the services1
                        // given to the first attempt is not used again.
                        services.retryAuth(new SwapCancelCallback(services, sent, services, listener));
                    }

                    @Override
                    public void onError(final String error) {
                        if (listener != null) {
                            listener.onError(error);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final Object result) {
                if (listener != null) {
                    final c_2 response = (c_2) result;
                    // The listener receives null rather than the reply, so it cannot read anything
                    // from the server's answer.
                    listener.onSuccess(null);
                }
            }
        });

    }

    @Override
    public void onError(final String error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

}
