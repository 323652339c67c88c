/*
 * Uploads the user's whole checklist in one forced update. onAuthenticated walks every key of
 * checklists and turns each entry into a record with checklist id, user id, code, quantity and
 * scan flag. The records are collected under "add", and the body is posted with JWT auth. Error
 * responses are forwarded to callback without re-authentication or retry, and a successful
 * response is passed on unchanged.
 */
package app.login.callbacks;

import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;

import java.util.Iterator;

import org.json.JSONException;

/**
 * Force update of stickers checklist to the API.
 */
public class UpdateChecklistForce implements CeloMancaServices.AuthListener {

    public final CeloMancaServices services;
    public final m.a.c_2 user;
    public final m.a.c_2 checklists;
    public final CeloMancaServices celomanca;
    public final CeloMancaServices.CallbackListener callback;

    public UpdateChecklistForce(CeloMancaServices celomancaServices, m.a.c_2 user, m.a.c_2 checklists, CeloMancaServices celomanca, CeloMancaServices.CallbackListener callback) {
        this.services = celomancaServices;
        this.user = user;
        this.checklists = checklists;
        this.celomanca = celomanca;
        this.callback = callback;
    }

    @Override
    public void onCancelled() {
        if (callback != null) callback.onCancelled();
    }

    @Override
    public void onAuthenticated() {
        String celomancaId = user.t("uid");
        // A user uid of U gives <base>/api/userchecklist/U/update/force; unlike the other request
        // URLs here, it has no trailing "?".
        String url = services.getBaseUrl() + "/api/userchecklist/" + celomancaId + "/update/force";
        m.a.a array = new m.a.a();
        Iterator keys = checklists.keys();
        while (keys.hasNext()) {
            // Each key of checklists is a checklist id, and its value supplies count, scanned and
            // codice.
            String checklistId = (String) keys.next();
            m.a.c_2 entry = checklists.optJSONObject(checklistId);
            // A missing count or scanned defaults to 0. For example, an entry holding only codice
            // "A1" is sent with qty 0 and flg_scan 0.
            int count = entry.optInt("count", 0);
            int scanned = entry.optInt("scanned", 0);
            String codice = entry.t("codice");
            m.a.c_2 object = new m.a.c_2();
            try {
                object.put("checklist_id", checklistId);
                object.put("celomanca_id", celomancaId);
                object.put("codice", codice);
                object.put("qty", count);
                object.put("flg_scan", scanned);
                array.a.add(object);
            } catch (JSONException jSONException) {
                // The record is appended only after all its puts succeed, so a failure here skips
                // that one record and the loop moves on to the next key.
                jSONException.printStackTrace();
            }
        }
        m.a.c_2 body = new m.a.c_2();
        try {
            body.put("add", array);
        } catch (JSONException jSONException) {
            // If attaching the array fails, the body is still posted, without "add".
            jSONException.printStackTrace();
        }
        celomanca.post(url, body, CeloMancaServices.CelomancaAuthType.CelomancaAuthType_JWT, new CeloMancaServices.ResponseListener() {
            @Override
            public void onCancelled() {
                if (callback != null) callback.onCancelled();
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
                    callback.onSuccess((m.a.c_2) resp);
                }
            }
        });
    }

    @Override
    public void onError(String msg) {
        if (callback != null) callback.onError(msg);
    }
}
