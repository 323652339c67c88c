/*
 * Turns the three outcomes of an HTTP response handler into ResponseListener calls. Both failure
 * overrides report an error message along with any error body. The success override z can still
 * report an error when the body carries an error flag. Nothing is reported when callback is null.
 */
package app.login.callbacks;

import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;

import org.apache.http.Header;

/**
 * Response handler that forwards results to a CeloMancaServices.ResponseListener.
 */
public class ErrorAwareResponseHandler extends d.g.a.a.m_2 {

    public final CeloMancaServices.ResponseListener callback;

    public ErrorAwareResponseHandler(CeloMancaServices celomancaServices, CeloMancaServices.ResponseListener callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        if (callback == null) return;
        // Prefers the throwable's localized message and falls back to the throwable's class as
        // text, so this path always passes a non-null message to onErrorResponse.
        if (throwable.getLocalizedMessage() != null) {
            callback.onErrorResponse(throwable.getLocalizedMessage(), null);
        } else {
            callback.onErrorResponse(throwable.getClass().toString(), null);
        }
    }

    @Override
    public void x(int statusCode, Header[] headers, Throwable throwable, m.a.c_2 errorResponse) {
        if (callback == null) return;
        if (throwable.getLocalizedMessage() != null) {
            callback.onErrorResponse(throwable.getLocalizedMessage(), errorResponse);
        } else {
            callback.onErrorResponse(throwable.getClass().toString(), errorResponse);
        }
    }

    @Override
    public void z(int statusCode, Header[] headers, m.a.c_2 response) {
        if (callback == null) return;
        if (response == null) {
            // A success with no body is still reported as success, with a fixed string in place of
            // the response.
            callback.onSuccess("No DATA");
            return;
        }
        // A body whose "error" flag is true becomes a failure. The message is t("title") and
        // t("detail") joined by ": ", and the body itself is passed along for inspection.
        if (response.optBoolean("error", false)) {
            String description = response.t("title") + ": " + response.t("detail");
            callback.onErrorResponse(description, response);
            return;
        }
        callback.onSuccess(response);
    }
}
