/*
 * Proposes a sticker exchange with one friend for a product. onAuthenticated builds a body holding
 * the stickers to receive and the stickers to give, then posts it with JWT auth. The URL names the
 * store view, the product and the friend's user id. On success the raw response goes to callback.
 * Unlike the checklist and deny requests, an error response is forwarded to callback directly,
 * with no re-authentication or retry. A failure while building the body is reported as an error
 * and stops before any request is sent.
 */
package app.login.callbacks;

import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap_flow.beans.Friends;

import org.json.JSONException;

/**
 * Call create swap endpoint on server.
 */
public class CreateSwap implements CeloMancaServices.AuthListener {

    public final CeloMancaServices services;
    public final Friends friends;
    public final CeloMancaServices.CallbackListener callback;
    public final String productId;
    public final CeloMancaServices celomanca;

    public CreateSwap(CeloMancaServices celomancaServices, Friends friends, CeloMancaServices.CallbackListener callback, String productId, CeloMancaServices celomanca) {
        this.services = celomancaServices;
        this.friends = friends;
        this.callback = callback;
        this.productId = productId;
        this.celomanca = celomanca;
    }

    @Override
    public void onCancelled() {
        if (callback != null) callback.onCancelled();
    }

    @Override
    public void onAuthenticated() {
        // The friend's user id is converted with String.valueOf so it can be placed in the URL
        // path.
        String celomancaFriendId = String.valueOf(friends.friend_user_details.userid);
        m.a.c_2 array = new m.a.c_2();
        try {
            // Both lists pass through CeloMancaServices.toJsonList before being wrapped and stored
            // under "sticker_receive_list" and "sticker_give_list".
            array.put("sticker_receive_list", new m.a.a(CeloMancaServices.toJsonList(friends.sticker_receive_list)));
            array.put("sticker_give_list", new m.a.a(CeloMancaServices.toJsonList(friends.sticker_give_list)));
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            if (callback != null) {
                callback.onError(jsonException.getLocalizedMessage());
            }
            // Returning here means no request is sent and callback receives only this one error.
            return;
        }
        // For store view 7, product P and friend id 42 this is
        // <base>/api/exchanges/storeview/7/product/P/with/42/create?.
        String url = this.services.getBaseUrl() + "/api/exchanges/storeview/" + this.services.getStoreViewId() + "/product/" + this.productId + "/with/" + celomancaFriendId + "/create?";
        celomanca.post(url, array, CeloMancaServices.CelomancaAuthType.CelomancaAuthType_JWT, new CeloMancaServices.ResponseListener() {
            @Override
            public void onCancelled() {
                if (callback != null) {
                    callback.onCancelled();
                }
            }

            @Override
            public void onErrorResponse(String msg, m.a.c_2 resp) {
                if (callback != null) {
                    callback.onError(msg);
                }
            }

            @Override
            public void onSuccess(Object resp) {
                if (callback != null) {
                    m.a.c_2 response = (m.a.c_2) resp;
                    callback.onSuccess(response);
                }
            }
        });
    }

    @Override
    public void onError(String msg) {
        if (callback != null) {
            callback.onError(msg);
        }
    }
}
