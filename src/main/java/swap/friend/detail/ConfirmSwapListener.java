/*
 * Handles the proceed button of the swap confirmation dialog by showing the fragment's loader. If
 * the application holds a collection, it then asks CeloMancaServices to run a CreateSwap request
 * for the fragment's friend and the collection's SKU. The callback hides the loader and reports
 * errors through alerts. On success it logs analytics, shows a confirmation and removes the friend
 * detail and swap flow fragments. With no collection, the loader stays visible and no request is
 * sent.
 */
package swap.friend.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;
import app.i18n.LanguageManager;
import app.login.callbacks.CreateSwap;

import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;
import com.weltaren.common.data.Collection;
import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap_flow.beans.Friends;

public class ConfirmSwapListener implements DialogInterface.OnClickListener {
    public final FriendDetailFragment fragment;

    public ConfirmSwapListener(FriendDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The view exists only between onCreateView and onDestroyView, so both checks keep this
        // from touching a detached fragment.
        if (fragment.getView() != null && fragment.isAdded()) {
            View vCollectionLoader = fragment.getView().findViewById(R.id.collection_spinning_loader);
            if (vCollectionLoader != null) vCollectionLoader.setVisibility(View.VISIBLE);
        }

        Collection collection = ((MyApplication) fragment.getActivity().getApplication()).collection;

        // Without a loaded collection there is no SKU to send, so nothing is requested.
        if (collection != null) {
            CeloMancaServices myServices = CeloMancaServices.getInstance(fragment.getActivity());
            String sku = collection.getSku();
            Friends friend = fragment.friend;
            CeloMancaServices.CallbackListener callbackListener = new CeloMancaServices.CallbackListener() {
                @Override
                public void onFailure() {
                    FriendDetailFragment.hideLoader(fragment);
                    LanguageManager languageManager = LanguageManager.getInstance();
                    // Failure shows a fixed maintenance message, unlike onError, which shows the
                    // text it receives.
                    AppHelper.showAlert(languageManager.translate("alert.generic.error"), languageManager.translate("error.label.service.maintenance"), "OK", null, null, null);
                }

                @Override
                public void onError(String error) {
                    FriendDetailFragment.hideLoader(fragment);
                    // The activity may be gone by the time the callback runs, and
                    // AlertDialog.Builder needs a live context, so in that case the dialog is
                    // skipped.
                    if (fragment.getActivity() == null) return;
                    new AlertDialog.Builder(fragment.getActivity())
                            .setTitle(LanguageManager.getInstance().translate("alert.generic.error"))
                            .setMessage(error)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Do nothing.
                                }
                            }).show();

                }

                @Override
                public void onSuccess(Object response) {
                    AnalyticsTracker.trackCustomEvent("swap", "request", "", 0, "SAFriendDetailsViewController");
                    AnalyticsTracker.trackEvent("swap", "request", null);

                    LanguageManager languageManager = LanguageManager.getInstance();
                    AppHelper.showAlert(languageManager.translate("alert.generic.info"), languageManager.translate("zalletia.alert.swap_requested"), "OK", null, null, null);
                    // Both tagged fragments are removed; removeFragment does nothing for a tag it
                    // cannot find.
                    fragment.removeFragment("FRIEND_DETAIL");
                    fragment.removeFragment("SWAP_FLOW");
                }
            };
            // myServices is passed as both the second and the last constructor argument, and
            // callbackListener is handed to CreateSwap before execute runs it.
            myServices.execute(new CreateSwap(myServices, friend, callbackListener, sku, myServices));
        }
    }
}
