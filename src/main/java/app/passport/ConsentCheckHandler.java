/*
 * Decides from a consent list returned by the passport service whether the user has given both
 * required consents. A failure reports unknown status. On success the list is scanned for
 * identifiers; only when both "communication" and "profiling" appear is true stored under
 * consentKey and accepted reported, otherwise missing.
 */
package app.passport;

import android.content.SharedPreferences;

import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;

import m.a.a;
import m.a.c_2;

public class ConsentCheckHandler extends PaniniPassport.ResponseCallback {

    public final PaniniPassport.ConsentCallback callback;
    public final SharedPreferences preferences;
    public final String consentKey;

    public ConsentCheckHandler(PaniniPassport passport, SharedPreferences preferences, String consentKey, PaniniPassport.ConsentCallback callback) {
        super();
        this.preferences = preferences;
        this.consentKey = consentKey;
        this.callback = callback;
    }

    @Override
    public void onFailure(String reason) {
        if(callback != null)
            callback.onConsentStatus(PaniniPassport.ConsentStatus.CONSENT_STATUS_UNKNOWN);
    }

    @Override
    public void onSuccess(Object data) {
        a consents = (a)data;
        // These flags are only ever set to true, so the order of entries in the list does not
        // matter.
        Boolean communication = false;
        Boolean profiling = false;

        if (consents != null) {
            for (int i = 0; i < consents.length(); i++) {
                c_2 consent = consents.optJSONObject(i);
                if (consent != null) {
                    Object identifier = consent.n("identifier");
                    // Entries without an identifier compare as empty and match neither name;
                    // matching ignores case, so "Profiling" also counts.
                    String value = identifier != null ? identifier.toString() : "";

                    if (value.equalsIgnoreCase("communication"))
                        communication = true;

                    if (value.equalsIgnoreCase("profiling"))
                        profiling = true;
                }
            }
        }

        // Example: identifiers [communication, newsletter] set only communication, so the status
        // is missing and nothing is stored; a flag stored earlier is left as it is.
        if(communication && profiling) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(consentKey, true);
            // commit writes synchronously, so the flag is saved before the callback runs, and it
            // is saved even when callback is null.
            editor.commit();

            if(callback != null)
                callback.onConsentStatus(PaniniPassport.ConsentStatus.CONSENT_STATUS_ACCEPTED);
        }
        else if(callback != null)
            callback.onConsentStatus(PaniniPassport.ConsentStatus.CONSENT_STATUS_MISSING);
    }
}
