package com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services;

/**
 * Loads the swap configuration of a product: the callback gets the answer as it is,
 * {configuration:{min_swap_stickers, max_swap_stickers, swap_end_of_service,
 * swap_terms_conditions_url, swap_privacy_policy_url}, lang}.
 */
public class ExchangeConfigLoader implements CeloMancaServices.AuthListener {

    public final CeloMancaServices services;
    public final String sku;
    public final CeloMancaServices client;
    public final CeloMancaServices.CallbackListener callback;

    public ExchangeConfigLoader(CeloMancaServices services, String sku, CeloMancaServices client, CeloMancaServices.CallbackListener callback) {
        this.services = services;
        this.sku = sku;
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onCancelled() {
        if (callback != null) callback.onCancelled();
    }

    @Override
    public void onAuthenticated() {
        String url = services.getBaseUrl() + "/api/exchanges/storeview/" + services.getStoreViewId() + "/product/" + sku + "/configuration?";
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
                        services.retry(new ExchangeConfigLoader(services, sku, services, callback));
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
                    callback.onSuccess(resp instanceof m.a.c_2 ? resp : null);
                }
            }
        });
    }

    @Override
    public void onError(String msg) {
        if (callback != null) callback.onError(msg);
    }
}
