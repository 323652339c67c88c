/*
 * Handles the server's reply to adding stickers from the sticker-adding activity. On an error or
 * an unrecognised reply it hides the collection loader and shows a translated alert; on success it
 * opens the cart and finishes the activity.
 */
package app.checkout.ui;

import android.text.TextUtils;

import com.weltaren.collectors.missingStickers.PurchaseProcess.MSAddStickerActivity;

import app.network.ApiClient;
import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;

public class AddStickerCallback extends ApiClient.Callback {
    public final MSAddStickerActivity activity;

    public AddStickerCallback(MSAddStickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(String error) {
        activity.hideCollectionLoader();

        AlertDialogHelper.showDialog(
                activity,
                LanguageManager.getInstance().translate("alert.generic.error"),
                error,
                activity.getString(android.R.string.ok),
                "",
                null,
                null);
    }

    @Override
    public void onSuccess(String body) {
        // A reply counts as success when ApiClient accepts it, or when the raw body is the word
        // success in any letter case; a null or empty body falls through to the invalid-cart
        // alert.
        if (ApiClient.isSuccessResponse(body) ||
                (!TextUtils.isEmpty(body) && body.equalsIgnoreCase("success"))) {
            activity.openCart();
            activity.finish();
        } else {
            String message =
                    LanguageManager.getInstance().translate("label.missingsticker.alert.invalid.cart.message");

            AlertDialogHelper.showDialog(
                    activity,
                    LanguageManager.getInstance().translate("alert.generic.error"),
                    message,
                    activity.getString(android.R.string.ok), "", null, null);
        }

        // Runs after both branches, so the loader is hidden even after finish has been called.
        activity.hideCollectionLoader();
    }
}
