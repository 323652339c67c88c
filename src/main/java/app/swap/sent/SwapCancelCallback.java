/*
 * Handles the outcome of cancelling a sent swap for SwapSentDetailFragment. Maintenance raises an
 * app-wide alert, an error shows the fragment's dialog, and success logs two analytics events and
 * pops the back stack to leave the detail screen.
 */
package app.swap.sent;

import androidx.fragment.app.FragmentManager;

import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;

import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;
import app.i18n.LanguageManager;

public class SwapCancelCallback implements CeloMancaServices.CallbackListener {
    public final SwapSentDetailFragment detailFragment;

    public SwapCancelCallback(SwapSentDetailFragment detailFragment) {
        this.detailFragment = detailFragment;
    }
    @Override
    public void onServiceUnavailable() {
        LanguageManager lanMan = LanguageManager.getInstance();
        AppHelper.showAlert(lanMan.translate("alert.generic.error"), lanMan.translate("error.label.service.maintenance"), "OK", null, null, null);
    }

    @Override
    public void onError(String errMessage) {
        // Skips the dialog once the fragment has no activity, since showError builds the dialog on
        // it.
        if (detailFragment.getActivity() != null) {
            SwapSentDetailFragment.showError(detailFragment, errMessage);
        }
    }

    @Override
    public void onSuccess(Object obj) {
        // swap cancelled

        //Analytics
        AnalyticsTracker.trackCustomEvent("swap", "cancelled", "", (long)0, "SASwapDetailsViewController");
        AnalyticsTracker.trackEvent("swap", "cancelled", null);

        // go back
        FragmentManager fm = detailFragment.getFragmentManager();
        // A detached fragment has no manager, so the pop is skipped and only the analytics run.
        if(fm!= null) {
            fm.popBackStack();
        }
    }
}
