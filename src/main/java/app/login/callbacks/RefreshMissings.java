/*
 * Reloads the user's missing stickers and pushes any changes into the screen that shows them.
 * onAuthenticated calls services.refreshAuth, builds the URL from key with services.buildUrl and
 * sends a JWT-authenticated GET. Failures go through CeloMancaServices.processResponse, and a
 * fresh RefreshMissings is retried after re-authentication. On success the response is parsed into
 * Missings and compared with what the screen holds; if it differs, it is filtered, stored there
 * and the adapters are told to redraw. callback then receives the unparsed response whether or not
 * anything changed.
 */
package app.login.callbacks;

import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;
import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;
import com.weltaren.icalciatori.fragments.swap_area.fragments.got_missing.beans.Missings;

import app.zalletia.ZalleTiaFragment;

import java.util.ArrayList;

/**
 * Refresh missing stickers from the API and update UI if changed.
 */
public class RefreshMissings implements CeloMancaServices.AuthListener {

    public final CeloMancaServices services;
    public final String key;
    public final CeloMancaServices celomanca;
    public final CeloMancaServices.CallbackListener callback;

    public RefreshMissings(CeloMancaServices services, String key, CeloMancaServices celomanca, CeloMancaServices.CallbackListener callback) {
        this.services = services;
        this.key = key;
        this.celomanca = celomanca;
        this.callback = callback;
    }

    @Override
    public void onCancelled() {
        if (callback != null) {
            callback.onCancelled();
        }
    }

    @Override
    public void onAuthenticated() {
        // refreshAuth runs before the URL is built and the request is sent, on every attempt,
        // retries included.
        services.refreshAuth();
        String url = services.buildUrl(key);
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
                        services.retry(new RefreshMissings(services, key, services, callback));
                    }

                    @Override
                    public void onError(String msg) {
                        if (callback != null) {
                            callback.onError(msg);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(Object resp) {
                // The response is converted back to text and parsed into Missings; the comparison
                // below works on this parsed form.
                Missings newMissingStickers = (Missings) PaniniPassport.fromJson(resp.toString(), Missings.class);
                if (services.eventSink != null) {
                    // The cast requires eventSink to be a ZalleTiaFragment whenever it is
                    // non-null.
                    ZalleTiaFragment eventSink = (ZalleTiaFragment) services.eventSink;
                    // A null result, a null list or an empty list leaves the screen's data
                    // untouched, so a refresh returning no missings does not clear it.
                    if (((newMissingStickers != null) && (newMissingStickers.missings != null) && (newMissingStickers.missings.size() > 0))) {
                        String newMissingsJson = PaniniPassport.toJson(newMissingStickers);
                        String missingsJson = PaniniPassport.toJson(eventSink.missingStickers);
                        // Both sides are serialized to text and compared, and the screen changes
                        // only when they differ. The new side is compared before filtering.
                        if (!missingsJson.equals(newMissingsJson)) {
                            ArrayList<Missings.Missing> tmpMissings = new ArrayList<>();
                            // Keeps only entries whose qty is absent or parses to 0. For example,
                            // qty values null, "0" and "2" keep the first two. A non-integer qty
                            // makes parseInt throw.
                            for (Missings.Missing missing : newMissingStickers.missings) {
                                if (missing.qty != null) {
                                    if (Integer.parseInt(missing.qty) == 0) {
                                        tmpMissings.add(missing);
                                    }
                                } else {
                                    tmpMissings.add(missing);
                                }
                            }
                            newMissingStickers.missings = tmpMissings;
                            eventSink.missingStickers = newMissingStickers;
                            if (eventSink.buttonsPager != null) {
                                eventSink.buttonsAdapter.notifyDataSetChanged();
                            }
                            if (eventSink.sectionsAdapter != null) {
                                eventSink.sectionsAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                // callback runs after any screen update and receives the raw response, not the
                // filtered Missings.
                if (callback != null) {
                    callback.onSuccess(resp);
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
