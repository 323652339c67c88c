/*
 * Saves the payment step after the shipping method request returns. A success status sends a
 * second request that sets the payment method, and a success reply to that request replaces the
 * main fragment with the order review screen. Error statuses, network errors and unreadable
 * replies show a dialog on the shipping-method screen. Both requests read their status and text
 * through one OrderFormParser.
 */
package app.checkout.ui;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.weltaren.collectors.R;
import com.weltaren.collectors.missingStickers.PurchaseProcess.MSShippingMethod;

import org.json.JSONException;

import m.a.c_2;
import app.network.ApiClient;
import app.i18n.LanguageManager;

public class ShippingMethodCallback extends ApiClient.Callback {
    public final MSShippingMethod method;

    public ShippingMethodCallback(MSShippingMethod method) {
        this.method = method;
    }

    @Override
    public void onError(String error) {
        MSShippingMethod.showErrorDialog(method, LanguageManager.getInstance().translate("alert.generic.error"), error);
    }

    @Override
    public void onSuccess(String body) {
        // The parser is final so that the inner callback can reuse it for the second reply.
        final OrderFormParser parser = new OrderFormParser();
        PaymentResult r = parser.parseStatus(body);
        // A null result means the reply could not be read, so the generic download error is shown.
        if (r != null) {
            String status = r.status;
            String text = r.text;

            // Statuses are compared ignoring case. A status other than success or error shows
            // nothing.
            if (status.equalsIgnoreCase("success")) {
                c_2 postParams = new c_2();
                // A JSONException from the try block is only printed, so no request is sent and no
                // dialog appears.
                try {
                    // The payment method sent is always paypalmobile.
                    postParams.put("postParams[payment][method]", "paypalmobile");
                    ApiClient.getInstance().savePayment(postParams, new ApiClient.Callback() {
                        @Override
                        public void onError(String error) {
                            MSShippingMethod.showErrorDialog(
                                    method,
                                    LanguageManager.getInstance().translate("alert.generic.error"),
                                    error);
                        }

                        @Override
                        public void onSuccess(String body) {
                            // The second reply is read in the same way as the first, and handled
                            // through the same three outcomes.
                            PaymentResult paymentResult = parser.parseStatus(body);

                            if (paymentResult != null) {
                                String status = paymentResult.status;
                                String text = paymentResult.text;
                                if (status.equalsIgnoreCase("success")) {
                                    OrderReviewFragment orderReview = new OrderReviewFragment();
                                    FragmentManager manager = method.getSupportFragmentManager();
                                    // The fragment swap is skipped when the activity is finishing,
                                    // but submitting is still cleared below.
                                    if (!method.activity.isFinishing()) {
                                        FragmentTransaction transaction = manager.beginTransaction();
                                        // The back-stack entry means Back returns from the review
                                        // to the shipping-method fragment.
                                        transaction.addToBackStack("MSShippingMethod");
                                        transaction.replace(R.id.main_view_fragment, orderReview, "MSOrderReview_Tag");
                                        transaction.commit();
                                        // pendingRefresh is set only when the review fragment was
                                        // actually committed.
                                        method.pendingRefresh = true;
                                    }
                                    // Only this success branch clears submitting. The error
                                    // branches here only show a dialog.
                                    method.submitting = false;
                                } else if (status.equalsIgnoreCase("error")) {
                                    // For an error status, the status word is the dialog title and
                                    // the server's text is the message.
                                    MSShippingMethod.showErrorDialog(method, status, text);
                                }
                            } else {
                                MSShippingMethod.showErrorDialog(method,
                                        LanguageManager.getInstance().translate("download.error.title"),
                                        LanguageManager.getInstance().translate("download.error.text"));
                            }
                        }
                    });
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            } else if (status.equalsIgnoreCase("error")) {
                MSShippingMethod.showErrorDialog(method, status, text);
            }
        } else {
            MSShippingMethod.showErrorDialog(method,
                                    LanguageManager.getInstance().translate("download.error.title"),
                                    LanguageManager.getInstance().translate("download.error.text"));
        }
    }
}
