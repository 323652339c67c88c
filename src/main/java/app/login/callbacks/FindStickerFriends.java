package app.login.callbacks;

import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;

import org.json.JSONException;

/**
 * Find potential sticker friends.
 */
public class FindStickerFriends implements CeloMancaServices.AuthListener {

    public final CeloMancaServices services;
    public final m.a.c_2 user;
    public final CeloMancaServices client;
    public final CeloMancaServices.CallbackListener callback;

    public FindStickerFriends(CeloMancaServices celomancaServices,
                              m.a.c_2 user,
                              CeloMancaServices client,
                              CeloMancaServices.CallbackListener callback) {
        this.services = celomancaServices;
        this.user = user;
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onCancelled() {
        if (callback != null) callback.onCancelled();
    }

    @Override
    public void onAuthenticated() {
        // A JSONException in this block is only printed. No callback method runs, so a caller
        // waiting on this request hears nothing.
        try {
            String celomancaId = user.a("uid").toString();

            // The uid from user goes into the path as it is, with an empty query string.
            String url = services.getBaseUrl() + "/api/exchanges/celomanca/" + celomancaId + "/find_stickers_friends?";
            client.get(url, CeloMancaServices.CelomancaAuthType.CelomancaAuthType_JWT, new CeloMancaServices.ResponseListener() {
                @Override
                public void onCancelled() {
                    if (callback != null) callback.onCancelled();
                }

                @Override
                public void onErrorResponse(String msg, m.a.c_2 resp) {
                    // If processResponse authenticates, the search is retried; otherwise the
                    // callback gets the cancel or the error message.
                    CeloMancaServices.processResponse(services, resp, new CeloMancaServices.AuthListener() {
                        @Override
                        public void onCancelled() {
                            if (callback != null) callback.onCancelled();
                        }

                        @Override
                        public void onAuthenticated() {
                            // The retry passes services as the client, replacing the client given
                            // first.
                            services.retry(new FindStickerFriends(services, user, services, callback));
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
                        callback.onSuccess(((m.a.c_2) resp).optJSONArray("potential_friends"));
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String msg) {
        if (callback != null) callback.onError(msg);
    }
}
