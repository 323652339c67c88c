/*
 * A task that reads the user's address once a login exists. It builds the URL from services, sends
 * the GET through client, and its TaskResponse turns the answer into a SwapAddress.
 */
package com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services;

import com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans.SwapAddress;

/**
 * Loads the user's swap address: the callback gets a SwapAddress (address_information null when
 * none is stored), or null for an empty answer.
 */
public class AddressLoader extends CeloMancaServices.Task {

    public final CeloMancaServices services;
    public final CeloMancaServices client;

    public AddressLoader(CeloMancaServices services, CeloMancaServices client, CeloMancaServices.CallbackListener callback) {
        super(callback);
        this.services = services;
        this.client = client;
    }

    @Override
    public void onAuthenticated() {
        // Example: base "B" and userid "42" give "B/api/user/42/address?".
        String url = services.getBaseUrl() + "/api/user/" + services.getUserLogin().userid + "/address?";
        client.get(url, CeloMancaServices.CelomancaAuthType.CelomancaAuthType_JWT, services.new TaskResponse(this) {
            @Override
            public void onResult(m.a.c_2 resp) {
                if (callback != null) {
                    // Refused logins, missing answers and error bodies are handled by
                    // TaskResponse, so only results reach this point.
                    callback.onSuccess(resp != null ? (SwapAddress) CeloMancaServices.fromJson(resp.toString(), SwapAddress.class) : null);
                }
            }
        });
    }
}
