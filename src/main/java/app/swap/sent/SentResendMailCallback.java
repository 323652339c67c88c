/*
 * Receives the result of a send-mail task and answers on screen: success and maintenance show
 * global alerts through AppHelper, and errors show a dialog on the detail fragment.
 */
package app.swap.sent;

import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;

import app.analytics.AppHelper;
import app.i18n.LanguageManager;

/**
 * Result of sending again the e-mail of a sent swap: an info alert on success, the detail screen's
 * error dialog on error, the maintenance alert when the service is not available.
 */
public class SentResendMailCallback implements CeloMancaServices.CallbackListener {
    public final SwapSentDetailFragment detailFragment;

    public SentResendMailCallback(SwapSentDetailFragment detailFragment) {
        this.detailFragment = detailFragment;
    }

    /**
     * Also reached on cancel: Task.onCancelled calls the callback's onCancelled, whose default
     * hands on to this override.
     */
    @Override
    public void onServiceUnavailable() {
        LanguageManager lanMan = LanguageManager.getInstance();
        AppHelper.showAlert(lanMan.translate("alert.generic.error"), lanMan.translate("error.label.service.maintenance"), "OK", null, null, null);
    }

    @Override
    public void onError(String errMessage) {
        // The dialog needs the fragment's activity, so nothing is shown once the fragment is
        // detached.
        if (detailFragment.getActivity() != null) {
            SwapSentDetailFragment.showError(detailFragment, errMessage);
        }
    }

    @Override
    public void onSuccess(Object obj) {
        LanguageManager lanMan = LanguageManager.getInstance();
        // Shown whatever the response holds.
        AppHelper.showAlert(lanMan.translate("alert.generic.info"), lanMan.translate("zalletia.alert.swap_requested"), "OK", null, null, null);
    }
}
