/*
 * Applies the swap configuration that CeloMancaServices returns to a ZalleTiaFragment. On success
 * it reads min_swap_stickers from the configuration object and compares it with the size of the
 * fragment's gotStickers.missings. It then sets the static ZalleTiaFragment.canSwap, clears
 * configPending and refreshes both pagers. onError shows a maintenance alert, and onFailure does
 * nothing.
 */
package app.zalletia;

import app.analytics.AppHelper;
import app.i18n.LanguageManager;

import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;

import m.a.c_2;

public class SwapConfigCallback implements CeloMancaServices.CallbackListener {

    public final ZalleTiaFragment fragment;

    public SwapConfigCallback(ZalleTiaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object result) {
        c_2 json = (c_2) result;
        if (json != null) {
            c_2 configuration = json.optJSONObject("configuration");
            if (configuration != null) {
                // A missing key defaults to 0, so any list size passes. With a minimum of 5 and 3
                // entries, the alert shows with [MIN_SWAP_STICKERS] replaced by 5, and canSwap
                // becomes false.
                int minStickersForSwap = configuration.optInt("min_swap_stickers", 0);
                if (fragment.gotStickers.missings.size() < minStickersForSwap) {
                    LanguageManager languageManager = LanguageManager.getInstance();
                    String errorMsg = languageManager.translate("alert.message.no_enough_sticker_to_swap");
                    String finalErrorMsg = errorMsg.replace("[MIN_SWAP_STICKERS]", minStickersForSwap + "");
                    AppHelper.showAlert(languageManager.translate("alert.generic.info"), finalErrorMsg, "OK", null, null, null);
                    // canSwap is static, so this result applies to every ZalleTiaFragment
                    // instance.
                    ZalleTiaFragment.canSwap = false;
                } else {
                    ZalleTiaFragment.canSwap = true;
                }

                // configPending is cleared only when the reply has a configuration object. A reply
                // without one leaves it unchanged, though the pagers below are still refreshed.
                fragment.configPending = false;
            }

            if (fragment.buttonsPager != null) {
                fragment.buttonsAdapter.notifyDataSetChanged();
            }
            if (fragment.sectionsAdapter != null) {
                fragment.sectionsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFailure(String msg) {
    }

    @Override
    public void onError() {
        LanguageManager languageManager = LanguageManager.getInstance();
        AppHelper.showAlert(languageManager.translate("alert.generic.error"), languageManager.translate("error.label.service.maintenance"), "OK", null, null, null);
    }

}
