/*
 * Handles the HTTP response to the registration post made by SubmitRegistrationClickListener. It
 * holds the fragment and the RegistrationInfoBean that was sent. Every outcome hides the
 * fragment's loader first. Only a status 200 whose body parses as a RegistrationResponseBean
 * reaches handleRegistrationResponse. That method receives the original bean, so it can record the
 * submitted email and password. Every other outcome ends without further action.
 */
package app.passport.registration;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.weltaren.icalciatori.fragments.login.panini_passport.beans.RegistrationInfoBean;
import com.weltaren.icalciatori.fragments.login.panini_passport.beans.RegistrationResponseBean;

import org.apache.http.Header;

/**
 * the callback class to handle the registration service response
 *
 */
public class RegistrationCallback extends AsyncHttpResponseHandler
{
    /**
     * the fragment to be updated
     */
    public final RegistrationFragment fragment;

    /**
     * the registration info that have been send to the server
     */
    public final RegistrationInfoBean registrationInfo;

    /**
     * create a new instance of callback class
     *
     * @param fragment the fragment to be updated
     * @param info     the registration information that have been send to the server
     */
    public RegistrationCallback (RegistrationFragment fragment, RegistrationInfoBean info)
    {
        super ();

        this.fragment = fragment;
        this.registrationInfo = info;
    }

    @Override
    public void onFailure (int statusCode, Header[] headers, byte[] responseBody, Throwable error)
    {
        this.fragment.hideLoader ();

        if (responseBody != null)
        {
            new String (responseBody);
        }
    }

    @Override
    public void onSuccess (int statusCode, Header[] headers, byte[] responseBody)
    {
        this.fragment.hideLoader ();

        // Any other success code, for example 201 or 204, skips parsing entirely.
        if (statusCode != 200)
        {
            new String (responseBody);
        }
        else
        {
            // Try to convert result of service
            RegistrationResponseBean resultConverted = (RegistrationResponseBean) RegistrationFragment.fromJson (new String (responseBody), RegistrationResponseBean.class);

            // fromJson returns null on any parse exception, so a malformed body is ignored here.
            if (resultConverted != null)
            {
                this.fragment.handleRegistrationResponse (resultConverted, registrationInfo);
            }
        }
    }
}
