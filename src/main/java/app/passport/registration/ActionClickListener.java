/*
 * Forwards every click on the attached view to the static RegistrationFragment2.showDatePicker,
 * passing the stored fragment; the clicked view itself is never used.
 */
package app.passport.registration;

import android.view.View;

public class ActionClickListener implements View.OnClickListener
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
    public ActionClickListener (RegistrationFragment2 fragment)
    {
        // Save parameter
        this.fragment = fragment;
    }

    @Override
    public void onClick (View v)
    {
        RegistrationFragment2.showDatePicker (this.fragment);
    }
}
