/*
 * Applies the discount code typed into the cart's input field. A non-empty code is sent as
 * postParams[coupon_code] to the cart coupon action. A reply that ApiClient.isSuccessResponse
 * accepts reloads the cart by calling loadConfig with cartUrl and a CartInfoCallback, which then
 * refetches and redraws the cart. A null or non-success reply hides the loader and shows the
 * translated invalid-coupon message. A transport error shows the error text instead.
 */
package app.ui.cart;

import android.text.TextUtils;
import android.view.View;

import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;
import app.network.ApiClient;

import com.weltaren.collectors.cart.CartActivity;

import org.apache.http.client.methods.HttpPost;

public class CouponApplyClickListener implements View.OnClickListener {
    public final CartActivity activity;

    public CouponApplyClickListener(CartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String coupon = this.activity.discountCodeInput.getText().toString();
        try {
            // An empty field does nothing at all: no loader, no request and no message.
            if (!TextUtils.isEmpty(coupon)) {
                this.activity.showCollectionLoader();

                ApiClient apiClient = ApiClient.getInstance();

                ApiClient.Callback couponCallback = new ApiClient.Callback() {
                    @Override
                    public void onSuccess(String content) {
                        if (content != null && ApiClient.isSuccessResponse(content)) {
                            try {
                                // The loader stays visible through the reload; CartInfoCallback
                                // hides it when its chain ends.
                                activity.showCollectionLoader();
                                CartActivity cartActivity = CouponApplyClickListener.this.activity;

                                ApiClient client = ApiClient.getInstance();
                                client.loadConfig(cartActivity.cartUrl, new CartInfoCallback(cartActivity));
                            } catch (Exception e) {
                                e.getLocalizedMessage();
                            }
                        } else {
                            activity.hideCollectionLoader();
                            String defaultMsg = LanguageManager.getInstance().translate("label.cart.alert.invalid.coupon.message");
                            String alertMessage = defaultMsg;
                            AlertDialogHelper.showDialog(activity, LanguageManager.getInstance().translate("alert.generic.error"), alertMessage, activity.getString(android.R.string.ok), "", null, null);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        activity.hideCollectionLoader();
                        AlertDialogHelper.showDialog(activity.activity, LanguageManager.getInstance().translate("alert.generic.error"), error, activity.getString(android.R.string.ok), "", null, null);
                    }
                };

                String baseUrl = apiClient.getBaseUrl();
                String endpoint = String.format("%s?control=cart&action=coupon", baseUrl);

                HttpPost post = new HttpPost(endpoint);
                // The code passes through ApiClient.encode before being formatted into the form
                // body.
                String postParams = String.format("postParams[coupon_code]=%s", ApiClient.encode(coupon));
                apiClient.executeAsync(post, postParams, couponCallback, 1);
            }
        } catch (Exception e) {
            // If building or sending the request throws, the loader shown above is hidden again.
            this.activity.hideCollectionLoader();
        }
    }
}
