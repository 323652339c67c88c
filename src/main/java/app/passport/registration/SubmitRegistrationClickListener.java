/*
 * Submits the registration form when its view is clicked. It copies six EditText values into the
 * fragment's RegistrationInfoBean, creating the bean if needed, and saves the bean as JSON in the
 * RegistrationFragment preferences. It then clears any shown errors, shows the loader and posts
 * form-encoded fields to the passport registration endpoint. The fragment and this listener share
 * one bean. Fields this listener does not fill, such as the consent flags, language, country,
 * birth date and gender, are sent with whatever value the bean already holds. RegistrationCallback
 * receives the response together with the same bean.
 */
package app.passport.registration;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.weltaren.collectors.R;
import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;
import com.weltaren.icalciatori.fragments.login.panini_passport.beans.RegistrationInfoBean;

import com.google.gson.Gson;
import app.network.PerRequestContextHttpClient;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;

public class SubmitRegistrationClickListener implements View.OnClickListener
{
    /**
     * the fragment to be updated
     */
    public final RegistrationFragment2 fragment;

    /**
     * create a new instance of listener
     *
     * @param fragment the fragment
     */
    public SubmitRegistrationClickListener (RegistrationFragment2 fragment)
    {
        // Save parameter
        this.fragment = fragment;
    }

    @Override
    public void onClick (View v)
    {
        // Check the registration info
        if (this.fragment.registrationInfo == null)
        {
            // Creating the bean here lets a first submit work even if nothing else has filled it
            // yet.
            this.fragment.registrationInfo = new RegistrationInfoBean ();
        }

        // Update the registration info
        if (this.fragment.getView () != null)
        {
            // The findViewById results are cast and used with no null check, so the inflated
            // layout must contain all six ids.
            EditText emailEdit = (EditText) this.fragment.getView ().findViewById (R.id.email);
            this.fragment.registrationInfo.email = emailEdit.getText ().toString ();

            // Get the user
            EditText userNameEdit = (EditText) this.fragment.getView ().findViewById (R.id.username);
            this.fragment.registrationInfo.username = userNameEdit.getText ().toString ();

            // Get the password
            EditText passwordEdit = (EditText) this.fragment.getView ().findViewById (R.id.password);
            this.fragment.registrationInfo.password = passwordEdit.getText ().toString ();

            EditText passwordEditRepeat = (EditText) this.fragment.getView ().findViewById (R.id.password_repeat);
            // The repeated password is sent as confirmpassword; nothing here checks that the two
            // passwords match.
            this.fragment.registrationInfo.confirmpassword = passwordEditRepeat.getText ().toString ();

            EditText nameEdit = (EditText) this.fragment.getView ().findViewById (R.id.name);
            this.fragment.registrationInfo.firstname = nameEdit.getText ().toString ();

            // Get the surname
            EditText surnameEdit = (EditText) this.fragment.getView ().findViewById (R.id.surname);
            this.fragment.registrationInfo.secondname = surnameEdit.getText ().toString ();
        }

        // Persist registration info
        RegistrationInfoBean info = this.fragment.registrationInfo;
        try
        {
            // The JSON is stored under REGISTRATION_INFO, the key loadSavedObject can read back.
            // Any storage error is ignored so the submission still goes ahead.
            SharedPreferences.Editor editor = this.fragment.getActivity ().getSharedPreferences (RegistrationFragment.class.getSimpleName (), Context.MODE_PRIVATE).edit ();
            editor.putString ("REGISTRATION_INFO", new Gson ().toJson (info));
            editor.commit ();
        }
        catch (Exception ex)
        {

        }

        // Clear the errors
        this.fragment.showErrors (this.fragment.getView (), null);

        // Perform the registration
        RegistrationInfoBean paramsToSend = this.fragment.registrationInfo;
        // The loader is shown before the request, and RegistrationCallback hides it on every
        // outcome.
        this.fragment.showLoader ();
        RegistrationCallback listenerCallback = new RegistrationCallback (this.fragment, paramsToSend);
        PaniniPassport passport = PaniniPassport.getInstance (this.fragment.getActivity ());
        // The configuration is set after the preferences were written, so the saved copy holds
        // whatever configuration the bean had before this point.
        paramsToSend.configuration = passport.getRegistrationConfig ();

        RequestParams requestParams = new RequestParams ();
        requestParams.add ("configuration", paramsToSend.configuration);
        requestParams.add ("email", paramsToSend.email);
        requestParams.add ("password", paramsToSend.password);
        requestParams.add ("confirmpassword", paramsToSend.confirmpassword);
        requestParams.add ("username", paramsToSend.username);
        requestParams.add ("firstname", paramsToSend.firstname);
        requestParams.add ("secondname", paramsToSend.secondname);
        requestParams.add ("birthday", paramsToSend.getBirthdate ());
        requestParams.add ("language", paramsToSend.languageISOcod2);
        requestParams.add ("country", paramsToSend.nationalityISOcod3);
        // Concatenating with an empty string turns each consent value into its string form,
        // because RequestParams.add takes strings.
        requestParams.add ("optincommunication", "" + paramsToSend.communicationConsent);
        requestParams.add ("optinprofiling", "" + paramsToSend.profilingConsent);
        requestParams.add ("gender", paramsToSend.getGender ());

        // The passport singleton supplies both the HTTP client and the context used for the
        // request.
        PerRequestContextHttpClient client = passport.getHttpClient ();
        Context context = passport.context;
        // URI.create throws IllegalArgumentException for a malformed URL, and nothing here catches
        // it. normalize resolves any . or .. segments in the joined path.
        String url = passport.getBaseUrl () + "/api/user/registration";

        // Post the form encoded parameters to the registration service
        client.post (context, URI.create (url).normalize ().toString (), requestParams, listenerCallback);
    }
}
