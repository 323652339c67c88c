package com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services;

import com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans.SwapAddress;

/**
 * Loads the user's swap address: the callback gets a SwapAddress (address_information null when
 * none is stored), or null for an empty answer.
 */
public class AddressLoader implements CeloMancaServices.AuthListener {

    public final CeloMancaServices services;
    public final CeloMancaServices client;
    public final CeloMancaServices.CallbackListener callback;

    public AddressLoader(CeloMancaServices services, CeloMancaServices client, CeloMancaServices.CallbackListener callback) {
        this.services = services;
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onCancelled() {
        if (callback != null) callback.onCancelled();
    }

    @Override
    public void onAuthenticated() {
        String url = services.getBaseUrl() + "/api/user/" + services.getUserLogin().userid + "/address?";
        client.get(url, CeloMancaServices.CelomancaAuthType.CelomancaAuthType_JWT, new CeloMancaServices.ResponseListener() {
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
                        services.retry(new AddressLoader(services, services, callback));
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
                    SwapAddress address = null;
                    if (resp instanceof m.a.c_2) {
                        address = (SwapAddress) CeloMancaServices.fromJson(resp.toString(), SwapAddress.class);
                    }
                    callback.onSuccess(address);
                }
            }
        });
    }

    @Override
    public void onError(String msg) {
        if (callback != null) callback.onError(msg);
    }
}
