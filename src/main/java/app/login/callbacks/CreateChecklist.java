/*
 * Creates a per-user checklist for one product once authentication has succeeded. onAuthenticated
 * builds the create URL from the store view and the product, posts it with JWT auth and reports
 * the result to callback. Error responses go through CeloMancaServices.processResponse. If that
 * authenticates again, a fresh CreateChecklist with the same product and callback is handed to
 * services.retry, so the whole request runs again. Cancellation and errors reach callback only
 * when it is non-null.
 */
package app.login.callbacks;

import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;

/**
 * Create a checklist on the server for a given product.
 */
public class CreateChecklist implements CeloMancaServices.AuthListener {

    public final CeloMancaServices services;
    public final String productId;
    public final CeloMancaServices celomanca;
    public final CeloMancaServices.CallbackListener callback;

    public CreateChecklist(CeloMancaServices celomancaServices, String productId, CeloMancaServices celomanca, CeloMancaServices.CallbackListener callback) {
        this.services = celomancaServices;
        this.productId = productId;
        this.celomanca = celomanca;
        this.callback = callback;
    }

    @Override
    public void onCancelled() {
        if (callback != null) callback.onCancelled();
    }

    @Override
    public void onAuthenticated() {
        String storeViewId = services.getStoreViewId();
        // For store view 7 and product P this gives
        // <base>/api/userchecklist/storeview/7/product/P/create?, where <base> is
        // services.getBaseUrl().
        String url = "" + services.getBaseUrl() +
                "/api/userchecklist/storeview/" + storeViewId +
                "/product/" + productId +
                "/create?";
        // No request body is sent; the product and the store view travel only in the URL.
        celomanca.post(url, null, CeloMancaServices.CelomancaAuthType.CelomancaAuthType_JWT, new CeloMancaServices.ResponseListener() {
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
                        // The retry instance passes services for both service arguments, so the
                        // retried post goes through services rather than through the celomanca
                        // held by this instance.
                        services.retry(new CreateChecklist(services, productId, services, callback));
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
                    m.a.c_2 response = (m.a.c_2) resp;
                    response.optJSONObject("celomanca");
                    // Only the part of the response under "celomanca" is forwarded to callback,
                    // not the whole response.
                    m.a.c_2 celomancaObject = response.optJSONObject("celomanca");
                    callback.onSuccess(celomancaObject);
                }
            }
        });
    }

    @Override
    public void onError(String msg) {
        if (callback != null) callback.onError(msg);
    }
}
