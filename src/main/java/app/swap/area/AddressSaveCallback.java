/*
 * Handles the outcome of the save request started from the Save button of SwapAddressFragment.
 */
package app.swap.area;

import android.os.Message;

import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;

import app.analytics.AnalyticsTracker;
import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;
import app.swap.handler.SwapFlowHandler;

/**
 * Reports the result of saving the address: the loader hidden and an error dialog on failure or
 * error, and analytics plus a flow message on success.
 */
public class AddressSaveCallback implements CeloMancaServices.CallbackListener {
    
    public final SwapAddressFragment fragment;

    public AddressSaveCallback(SwapAddressFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onFailure(){
        SwapAddressFragment.hideLoader(this.fragment);
        LanguageManager instance = LanguageManager.getInstance();
        AlertDialogHelper.showDialog(this.fragment.getActivity(),
                instance.translate("alert.generic.error"),
                instance.translate("error.label.service.maintenance"),
                instance.translate("alert.button.ok"),
                "",
                null,
                null);
    }

    @Override
    public void onError(String str) {
        SwapAddressFragment.hideLoader(this.fragment);
        LanguageManager instance = LanguageManager.getInstance();
        AlertDialogHelper.showDialog(this.fragment.getActivity(),
                instance.translate("alert.generic.error"),
                str,
                instance.translate("alert.button.ok"),
                "",
                null,
                null);
    }

    @Override
    public void onSuccess(Object response) {
        // The same update is reported through both tracking calls, tagged with the address
        // screen's name.
        AnalyticsTracker.trackCustomEvent("swap", "address_update", "", 0L, "SAAddressView");

        AnalyticsTracker.trackEvent("swap", "address_update", null);

        // Success leaves the loader shown and hands control to SwapFlowHandler with code 6; the
        // handler decides what follows.
        Message msg = new Message();
        msg.what = 6;
        SwapFlowHandler.getInstance().sendMessage(msg);
    }
}
