/*
 * On "Yes", runs the cancel task of app.login.callbacks for the fragment's sent swap through the
 * service singleton. This package's SwapCancelCallback receives the result. execute logs in first
 * when no login is stored.
 */
package app.swap.sent;

import android.content.DialogInterface;

import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;

/**
 * "Yes" of the cancel-swap dialog: cancels the shown sent swap; SwapCancelCallback reports the
 * result and leaves the screen.
 */
public class ProceedSentSwapClickListener implements DialogInterface.OnClickListener {
    public final SwapSentDetailFragment detailFragment;

    public ProceedSentSwapClickListener(SwapSentDetailFragment detailFragment) {
        this.detailFragment = detailFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CeloMancaServices services = CeloMancaServices.getInstance(detailFragment.getActivity());
        services.execute(new app.login.callbacks.SwapCancelCallback(services, detailFragment.swapSent, services,
                new SwapCancelCallback(detailFragment)));
    }
}
