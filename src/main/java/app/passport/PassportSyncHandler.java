package app.passport;

import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;

import d.g.a.a.j_2;

import org.apache.http.Header;

/**
 * Forwards both outcomes to PaniniPassport's shared static handlers with the same passport and
 * callback, holding no logic of its own.
 */
public class PassportSyncHandler extends j_2 {

    public final PaniniPassport passport;
    public final PaniniPassport.ResponseCallback callback;

    public PassportSyncHandler(PaniniPassport passport, PaniniPassport.ResponseCallback callback) {
        super();
        this.passport = passport;
        this.callback = callback;
    }

    @Override
    public void q(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        PaniniPassport.handleFailure(passport, responseBody, callback);
    }

    @Override
    public void r(int statusCode, Header[] headers, byte[] data) {
        PaniniPassport.handleResponse(passport, statusCode, data, callback);
    }
}
