/*
 * Receives the result of an API call made from the order review page. On error it hides the page's
 * loader and shows a generic error dialog with the returned message and an OK button. On success
 * it stores a non-null token on the order as its frontend token.
 */
package app.checkout.ui;

import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;
import app.network.ApiCallback;

public class OrderPaymentCallback extends ApiCallback {
    public final OrderReviewFragment page;

    public OrderPaymentCallback(final OrderReviewFragment pagePar) {
        page = pagePar;
    }

    @Override
    public void onError(final String msg) {
        page.hideLoader();
        AlertDialogHelper.showDialog(page.activity, LanguageManager.getInstance().translate("alert.generic.error"), msg, page.getString(android.R.string.ok), "", null, null);
    }

    @Override
    public void onSuccess(final String token) {
        // A null token leaves whatever token the order already holds unchanged.
        if (token != null) {
            page.order.setFrontendToken(token);
        }
    }
}
