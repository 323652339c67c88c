/*
 * Fills two consent TextViews from the result of an asynchronous passport request delivered
 * through PaniniPassport.ResponseCallback. Both outcomes first make the optional loader invisible.
 * A failure then sends a back press to the fragment's activity, which leaves the screen. A success
 * passes the keys optincommunication and optinprofiling to the result's t method and shows each
 * non-null string in its view. Any of the three view references may be null, and a null view is
 * skipped.
 */
package app.passport.registration;

import android.view.View;
import android.widget.TextView;

import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;

import m.a.c_2;

public class ConsentLoadCallback extends PaniniPassport.ResponseCallback
{
    /**
     * the fragment to be updated
     */
    public final RegistrationFragment2 fragment;

    /**
     * the view loader
     */
    public final View loader;

    /**
     * the communication consent view
     */
    public final TextView communicationView;

    /**
     * the profiling consent view
     */
    public final TextView profilingView;

    /**
     * create a new instance of listener
     *
     * @param fragment the fragment
     */
    public ConsentLoadCallback (RegistrationFragment2 fragment, View loader, TextView communicationView, TextView profilingView)
    {
        super ();

        // Save parameter
        this.fragment = fragment;
        this.loader = loader;
        this.communicationView = communicationView;
        this.profilingView = profilingView;
    }

    @Override
    public void onFailure (String s)
    {
        if (this.loader != null)
        {
            this.loader.setVisibility (View.INVISIBLE);
        }

        // The error string s is not used; a back press on the host activity is the only reaction
        // to a failure.
        this.fragment.getActivity ().onBackPressed ();
    }

    @Override
    public void onSuccess (Object result)
    {
        // Hide the loader
        if (this.loader != null)
        {
            this.loader.setVisibility (View.INVISIBLE);
        }

        // Parse the consent information
        c_2 resultJson = (c_2) result;

        // Casting null succeeds in Java, so this check, not the cast, is what keeps the t calls
        // from running on a null result.
        if (result != null)
        {
            // Communication consent
            String consentText = resultJson.t ("optincommunication");
            // If a key yields null, the view keeps whatever text it already had.
            if (consentText != null)
            {
                if (this.communicationView != null)
                {
                    this.communicationView.setText (consentText);
                }
            }

            // Profiling consent
            consentText = resultJson.t ("optinprofiling");
            if (consentText != null)
            {
                if (this.profilingView != null)
                {
                    this.profilingView.setText (consentText);
                }
            }
        }
    }
}
