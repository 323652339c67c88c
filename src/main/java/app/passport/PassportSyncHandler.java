/*
 * Routes both outcomes of a passport request to PaniniPassport's static handlers, so response
 * interpretation lives in one place: success passes status code and body to handleResponse,
 * failure passes the body to handleFailure, and each forwards to the given ResponseCallback.
 */
package app.passport;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;

import org.apache.http.Header;

public class PassportSyncHandler extends AsyncHttpResponseHandler {

    public final PaniniPassport passport;
    public final PaniniPassport.ResponseCallback callback;

    public PassportSyncHandler(PaniniPassport passport, PaniniPassport.ResponseCallback callback) {
        super();
        this.passport = passport;
        this.callback = callback;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // The failure's status code, headers and throwable are dropped here; handleFailure
        // receives only the body.
        PaniniPassport.handleFailure(passport, responseBody, callback);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] data) {
        PaniniPassport.handleResponse(passport, statusCode, data, callback);
    }
}
