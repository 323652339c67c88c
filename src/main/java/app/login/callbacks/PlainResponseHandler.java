/*
 * Maps HTTP handler outcomes onto a ResponseListener. The two failure overrides pass the
 * throwable's localized message unchanged, which can be null, together with any error body. The
 * success override z still turns error-flagged bodies into errors.
 */
package app.login.callbacks;

import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;

import org.apache.http.Header;

/**
 * Response handler that forwards results to a CeloMancaServices.ResponseListener.
 */
public class PlainResponseHandler extends d.g.a.a.m_2 {

    public final CeloMancaServices.ResponseListener callback;

    public PlainResponseHandler(CeloMancaServices celomancaServices, CeloMancaServices.ResponseListener callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        if (callback != null) callback.onErrorResponse(throwable.getLocalizedMessage(), null);
    }

    @Override
    public void x(int statusCode, Header[] headers, Throwable throwable, m.a.c_2 errorResponse) {
        if (callback != null) callback.onErrorResponse(throwable.getLocalizedMessage(), errorResponse);
    }

    @Override
    public void z(int statusCode, Header[] headers, m.a.c_2 response) {
        if (callback == null) {
            return;
        }
        if (response == null) {
            // An empty successful response is still reported as success, with a fixed string
            // instead of a response object.
            callback.onSuccess("No DATA");
            return;
        }
        // Success bodies with "error" set to true are rerouted to onErrorResponse with the body
        // attached, so listeners can hand it to CeloMancaServices.processResponse.
        if (response.optBoolean("error", false)) {
            String description = response.t("title") + ": " + response.t("detail");
            callback.onErrorResponse(description, response);
            return;
        }
        callback.onSuccess(response);
    }
}
