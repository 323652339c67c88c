/*
 * Turns the address lookup started by the disclaimer's accept button into a flow message.
 * SwapFlowHandler gets code 1 with TRUE when the user already has stored address information, and
 * FALSE when the response or its address part is null. Failure and error send no message; those
 * paths, like success, hide the disclaimer loader.
 */
package app.swap.area;

import android.os.Message;

import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans.SwapAddress;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans.SwapAddressInfo;

import app.swap.handler.SwapFlowHandler;

public class DisclaimerAcceptCallback implements CeloMancaServices.CallbackListener {

    public final SwapDisclaimerFragment fragment;

    public DisclaimerAcceptCallback(SwapDisclaimerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure() {
        SwapDisclaimerFragment.hideDisclaimerLoader(fragment);
    }

    @Override
    public void onError(String str) {
        SwapDisclaimerFragment.hideDisclaimerLoader(fragment);
    }

    @Override
    public void onSuccess(Object response) {
        SwapAddress swapAddress = (SwapAddress) response;
        // Both missing cases send the same FALSE message, so the handler cannot tell them apart.
        if (swapAddress != null) {
            SwapAddressInfo swapAddressInfo = swapAddress.address_information;
            if (swapAddressInfo != null) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = Boolean.TRUE;
                SwapFlowHandler.getInstance().sendMessage(msg);
                // The message is sent before the loader is hidden.
                SwapDisclaimerFragment.hideDisclaimerLoader(fragment);
            } else {
                Message msg2 = new Message();
                msg2.what = 1;
                msg2.obj = Boolean.FALSE;
                SwapFlowHandler.getInstance().sendMessage(msg2);
                SwapDisclaimerFragment.hideDisclaimerLoader(fragment);
            }
        } else {
            Message msg3 = new Message();
            msg3.what = 1;
            msg3.obj = Boolean.FALSE;
            SwapFlowHandler.getInstance().sendMessage(msg3);
            SwapDisclaimerFragment.hideDisclaimerLoader(fragment);
        }
    }
}
