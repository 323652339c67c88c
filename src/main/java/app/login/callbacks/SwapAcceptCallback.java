/*
 * Accepts a received swap offer once authorization is granted: onAuthorized builds the accept URL
 * from the offer's uid and sends a JWT request through services1. A failed request passes its
 * payload to CeloMancaServices.authenticate. If that reauthorizes, retryAuth gets a fresh
 * SwapAcceptCallback for the same offer, so the whole request runs again. Success forwards the
 * reply's resultset entry to the listener, and every abort or error ends at the listener when one
 * is set.
 */
package app.login.callbacks;

import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans.SwapsRecived;

import m.a.c_2;

public class SwapAcceptCallback implements CeloMancaServices.AuthListener {

    public final CeloMancaServices services;
    /**
     * A second service reference, used only to send the accept request; the retry built below
     * passes services in both slots.
     */
    public final CeloMancaServices services1;
    public final SwapsRecived.SwapRecived received;
    public final CeloMancaServices.CallbackListener listener;

    public SwapAcceptCallback(final CeloMancaServices services, final SwapsRecived.SwapRecived received, final CeloMancaServices ins, final CeloMancaServices.CallbackListener listener) {
        this.services = services;
        this.received = received;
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
        final String id = received.uid;
        // For uid 42 this gives the base URL plus /api/exchanges/42/accept? with nothing after the
        // question mark.
        String url = services.getBaseUrl() + "/api/exchanges/" + id + "/accept?";
        services1.requestWithJwt(url, CeloMancaServices.CelomancaAuthType.CelomancaAuthType_JWT, new CeloMancaServices.ResponseListener() {

            @Override
            public void onAbort() {
                if (listener != null) {
                    listener.onAbort();
                }
            }

            @Override
            public void onError(final String error, final c_2 obj) {
                // The request's error string is not passed on; the listener sees an error only if
                // authenticate reports one through onError below.
                CeloMancaServices.authenticate(services, obj, new CeloMancaServices.AuthListener() {

                    @Override
                    public void onAbort() {
                        if (listener != null) {
                            listener.onAbort();
                        }
                    }

                    @Override
                    public void onAuthorized() {
                        services.retryAuth(new SwapAcceptCallback(services, received, services, listener));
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
                    listener.onSuccess(((c_2)result).get("resultset"));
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
