/*
 * Fetches a product's swap configuration once the task is authenticated. onAuthenticated builds
 * the configuration URL from the base URL and store view of services plus the sku, then sends a
 * JWT-authenticated GET through client. The parsed response goes unchanged to the callback.
 */
package com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services;

/**
 * Loads the swap configuration of a product: the callback gets the answer as it is,
 * {configuration:{min_swap_stickers, max_swap_stickers, swap_end_of_service,
 * swap_terms_conditions_url, swap_privacy_policy_url}, lang}.
 */
public class ExchangeConfigLoader extends CeloMancaServices.Task {

    public final CeloMancaServices services;
    public final String sku;
    public final CeloMancaServices client;

    public ExchangeConfigLoader(CeloMancaServices services, String sku, CeloMancaServices client, CeloMancaServices.CallbackListener callback) {
        super(callback);
        this.services = services;
        this.sku = sku;
        this.client = client;
    }

    @Override
    public void onAuthenticated() {
        // The sku is put into the path as given, without encoding, and the trailing "?" adds no
        // query parameters.
        String url = services.getBaseUrl() + "/api/exchanges/storeview/" + services.getStoreViewId() + "/product/" + sku + "/configuration?";
        client.get(url, CeloMancaServices.CelomancaAuthType.CelomancaAuthType_JWT, services.new TaskResponse(this) {
            @Override
            public void onResult(m.a.c_2 resp) {
                // A null callback is allowed; the response is then dropped.
                if (callback != null) {
                    callback.onSuccess(resp);
                }
            }
        });
    }
}
