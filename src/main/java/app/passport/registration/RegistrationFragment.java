/*
 * Base screen for the registration flow. It inflates a shared layout, lets subclasses fill the
 * content container, and offers helpers for a loader view, alert dialogs, fragment navigation and
 * Gson parsing. onCreateView calls createContentView with the content_panini_passport container.
 * The net_loader view starts hidden, and showLoader and hideLoader toggle it around network
 * requests. Saved objects are read from the preferences file named after this class, the same file
 * that SubmitRegistrationClickListener writes. A successful registration response stores a new
 * user on the PaniniPassport singleton.
 */
package app.passport.registration;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.weltaren.collectors.R;
import com.weltaren.common.ViewHeaderToolbar;
import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;
import com.weltaren.icalciatori.fragments.login.panini_passport.beans.RegistrationInfoBean;
import com.weltaren.icalciatori.fragments.login.panini_passport.beans.RegistrationResponseBean;
import com.weltaren.icalciatori.fragments.login.panini_passport.beans.UserBean;

import app.ui.collection.CollectionBaseFragment;
import app.i18n.LanguageManager;
import app.dialog.AlertDialogHelper;

import com.google.gson.Gson;
import com.google.gson.internal.Primitives;

import java.lang.reflect.Type;

/**
 * the base fragment that provide tools for the registration screens
 *
 */
public class RegistrationFragment extends CollectionBaseFragment
{
    /**
     * The view returned by the parent and the value returned by createContentView are both
     * discarded, so a subclass must attach its views to the container it receives.
     */
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Call parent
        super.onCreateView (inflater, container, savedInstanceState);

        // Inflate the content view
        View result = inflater.inflate (R.layout.fragment_panini_passport_base, container, false);

        // Add the fragment specific content to the base one
        createContentView (inflater, (ViewGroup) result.findViewById (R.id.content_panini_passport), savedInstanceState);

        return result;
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState)
    {
        super.onViewCreated (view, savedInstanceState);

        // Hide the loader
        View loader = view.findViewById (R.id.net_loader);
        // GONE also removes the loader from layout space until showLoader makes it VISIBLE.
        if (loader != null) loader.setVisibility (View.GONE);
    }

    @Override
    public void refreshContent ()
    {
        // If the activity field or its toolbar is null, the method returns without changing
        // anything; otherwise the toolbar's edit button is hidden.
        if (this.activity == null) return;
        ViewHeaderToolbar toolbar = this.activity.toolbar;
        if (toolbar == null) return;
        toolbar.setEditButtonVisible (false);
    }

    /**
     * Create the specific fragment content
     *
     * @param inflater           the layout inflater to be used
     * @param container          the layout container
     * @param savedInstanceState the bundle to use
     *
     * @return the created view
     */
    public View createContentView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // To be overridden
        return container;
    }

    @Override
    public void onShare ()
    {
        // Does nothing
    }

    /**
     * Hide the network loader
     */
    public void hideLoader ()
    {
        // Hide the loader
        if (getView () != null)
        {
            // getView() is null before the view exists or after it is destroyed, so a late network
            // callback does nothing here instead of failing.
            View loader = getView ().findViewById (R.id.net_loader);
            if (loader != null) loader.setVisibility (View.GONE);
        }
    }

    /**
     * show generic error dialog
     *
     * @param context the error message
     */
    public void showGenericError (String context)
    {
        // The argument becomes the dialog message, shown under the translated generic error title.
        showAlert (LanguageManager.getInstance ().translate ("alert.generic.error"), context);
    }

    /**
     * show errors to the user
     *
     * @param title   the errors title
     * @param message the errors description
     */
    public void showAlert (String title, String message)
    {
        // Only the OK label is translated; the second button label is empty and both listener
        // arguments are null.
        AlertDialogHelper.showDialog (getActivity (),
                title, message,
                LanguageManager.getInstance ().translate ("alert.button.ok"), "",
                null, null);
    }

    /**
     * Show the network loader
     */
    public void showLoader ()
    {
        // Show the loader
        if (getView () != null)
        {
            View loader = getView ().findViewById (R.id.net_loader);
            if (loader != null) loader.setVisibility (View.VISIBLE);
        }
    }

    /**
     * load a previously saved object
     *
     * @param key  the object key
     * @param type the object class
     *
     * @return the loaded object to the type or null
     */
    public Object loadSavedObject (String key, Class<?> type)
    {
        Object result = null;

        // This is the same file SubmitRegistrationClickListener writes, for example under
        // REGISTRATION_INFO. A missing key yields null.
        String jsonValue = getActivity ().getSharedPreferences (RegistrationFragment.class.getSimpleName (), Context.MODE_PRIVATE)
                .getString (key, null);
        // Primitives.wrap maps a primitive class such as int.class to Integer.class, so the cast
        // also works for primitive types. A failed parse gives null, and casting null succeeds.
        if (jsonValue != null)
            result = Primitives.wrap (type).cast (fromJson (jsonValue, type));

        return Primitives.wrap (type).cast (result);
    }

    /**
     * pop the back stack till the specified fragment and remove the fragment if it is still attached
     *
     * @param tag the fragment tag
     *
     * @return false if the pending transactions could not be executed
     */
    public boolean popBackStackTo (String tag)
    {
        // The result reflects only the final step; exceptions from the pop and the removal are
        // swallowed.
        boolean result = true;

        // Any exception from the pop is ignored so that the removal step below still runs.
        try
        {
            // Pop the back stack up to and including the tag
            getActivity ().getSupportFragmentManager ()
                    .popBackStackImmediate (tag, -1, 1);
        }
        catch (Exception ex)
        {

        }

        // Prepare the transaction
        try
        {
            // A fragment can still be registered under this tag after the pop; in that case it is
            // removed in a separate transaction.
            if (getActivity ().getSupportFragmentManager ().findFragmentByTag (tag) != null)
            {
                BackStackRecord transaction = new BackStackRecord (getActivity ().getSupportFragmentManager ());
                transaction.remove (getFragmentManager ().findFragmentByTag (tag));
                transaction.commit ();
            }
        }
        catch (Exception ex)
        {

        }

        // Perform pending transactions
        try
        {
            FragmentManager manager = getActivity ().getSupportFragmentManager ();
            // Running the queued transactions now means showFragment's replace will not find the
            // old fragment still present under the same tag.
            manager.execPendingActions (true);
            manager.executePendingTransactions ();
        }
        catch (Exception ex)
        {
            // Only a failure in this last step makes the method return false.
            result = false;
        }

        return result;
    }

    /**
     * show a fragment to the user
     *
     * @param tag      the fragment tag
     * @param fragment the fragment to show
     */
    public void showFragment (String tag, Fragment fragment)
    {
        // Check back stack
        popBackStackTo (tag);

        // popBackStackTo first clears any earlier entry with the same tag. Showing the same tag
        // twice therefore leaves one back stack entry for it, not two.
        FragmentManager manager = this.getActivity ().getSupportFragmentManager ();
        BackStackRecord transaction = new BackStackRecord (manager);

        // Define the transition
        transaction.mTransition = 4099;

        // Set the fragment
        transaction.replace (R.id.fragment_container, fragment, tag);

        // Add to backstack
        transaction.addToBackStack (tag);

        // commitAllowingStateLoss lets this run even after the activity has saved its state, but
        // the change can then be lost if that state is restored.
        transaction.commitAllowingStateLoss ();
    }

    /**
     * Convert the json string to the object instance of the provided type
     *
     * @param jsonString the json string
     * @param type       the object type to parse to
     *
     * @return the object instance or null if the conversion failed
     */
    public static Object fromJson (String jsonString, Class<?> type)
    {
        Object result;

        try
        {
            // Try to deserialize the object from json
            Gson parser = new Gson ();
            // A Gson exception, such as one caused by malformed JSON, or a ClassCastException from
            // the cast, is caught and turned into null. Callers treat null as a failed conversion.
            result = Primitives.wrap (type).cast (parser.fromJson (jsonString, (Type) type));
        }
        catch (Exception e)
        {
            result = null;
        }

        return result;
    }

    /**
     * handle the registration response from the panini passport service
     *
     * @param response the registration response
     * @param info     the registration information submitted
     */
    public void handleRegistrationResponse (RegistrationResponseBean response, RegistrationInfoBean info)
    {
        // A response counts as a success only when success is above zero and both errors and error
        // are null. Any other response changes nothing.
        PaniniPassport paniniPassport = PaniniPassport.getInstance (this.getActivity ());

        // Check the response status
        if (response.success > 0 && response.errors == null && response.error == null)
        {
            // Register the user
            paniniPassport.user = new UserBean ();
            // A fresh UserBean replaces any previous user on the singleton. Only the submitted
            // password and email are copied into it.
            paniniPassport.user.password = info.password;
            paniniPassport.user.email = info.email;

            // Reached only on the success path, after both fields have been set.
            paniniPassport.saveUserInfo ();
        }
    }
}
