/*
 * Receives a year and month through the a callback and passes them to the fragment as a birth date
 * with the day fixed at 1. It then clears the fragment's datePickerShown flag.
 */
package app.passport.registration;

public class PageChangeListener implements d.k.a.c_2.b_2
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
    public PageChangeListener (RegistrationFragment2 fragment)
    {
        // Save parameter
        this.fragment = fragment;
    }

    @Override
    public void a (int year, int month)
    {
        this.fragment.setBirthDate (1, year, month);

        this.fragment.datePickerShown = false;
    }
}
