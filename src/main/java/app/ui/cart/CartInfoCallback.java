/*
 * Drives a three-step reload of the cart after an earlier API call returns. A non-null reply leads
 * to loadCart, and the cart body is parsed with Cart.build. Only a cart with products triggers a
 * POST to the cart info action, whose reply enriches prices before populateCart fills the screen.
 * A null reply, a missing or productless cart, or a parse failure passes null to populateCart
 * instead. An onError at any of the three steps hides the loader and shows a generic error dialog
 * carrying the error text.
 */
package app.ui.cart;

import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;
import app.network.ApiClient;

import com.weltaren.collectors.cart.CartActivity;
import com.weltaren.collectors.xmlmodel.Cart;

import org.apache.http.client.methods.HttpPost;

public class CartInfoCallback extends ApiClient.Callback {
    public final CartActivity activity;

    public CartInfoCallback(CartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String content) {
        if (content != null) {
            ApiClient client = ApiClient.getInstance();
            ApiClient.Callback loadCallback = new ApiClient.Callback() {
                @Override
                public void onSuccess(String content2) {
                    if (content2 != null) {
                        try {
                            // Cart.build may return null or throw. Both end with populateCart
                            // receiving null below, the throw by way of the catch block.
                            final Cart cart = Cart.build(content2);
                            if (cart != null && cart.hasProducts()) {
                                ApiClient client = ApiClient.getInstance();
                                ApiClient.Callback callback = new ApiClient.Callback() {

                                    @Override
                                    public void onSuccess(String content3) {
                                        if (content3 != null) {
                                            try {
                                                // If enrichPrices or populateCart throws, the
                                                // exception is swallowed and the cart is not
                                                // redrawn. The loader is still hidden on the next
                                                // line, because that call sits outside the try.
                                                cart.enrichPrices(content3);
                                                CartActivity.populateCart(CartInfoCallback.this.activity, cart);
                                            } catch (Exception e) {
                                                e.getLocalizedMessage();
                                            }
                                        }
                                        CartInfoCallback.this.activity.hideCollectionLoader();
                                    }

                                    @Override
                                    public void onError(String error) {
                                        activity.hideCollectionLoader();
                                        AlertDialogHelper.showDialog(activity.activity, LanguageManager.getInstance().translate("alert.generic.error"), error, activity.getString(android.R.string.ok), "", null, null);
                                    }
                                };

                                // The info request puts control=cart&action=info in the query
                                // string of the base URL and passes null where the coupon request
                                // passes form parameters.
                                String baseUrl = client.getBaseUrl();
                                String endpoint = String.format("%s?control=cart&action=info", baseUrl);

                                HttpPost post = new HttpPost(endpoint);

                                client.executeAsync(post, null, callback, 1);
                            } else {
                                CartInfoCallback.this.activity.hideCollectionLoader();
                                CartActivity.populateCart(CartInfoCallback.this.activity, null);
                            }
                        } catch (Exception e) {
                            // A parse failure passes null to populateCart, the same as a cart with
                            // no products.
                            e.getLocalizedMessage();
                            CartActivity.populateCart(CartInfoCallback.this.activity, null);
                        }
                    } else {
                        CartInfoCallback.this.activity.hideCollectionLoader();
                        CartActivity.populateCart(CartInfoCallback.this.activity, null);
                    }
                }

                @Override
                public void onError(String error) {
                    activity.hideCollectionLoader();
                    AlertDialogHelper.showDialog(activity.activity, LanguageManager.getInstance().translate("alert.generic.error"), error, activity.getString(android.R.string.ok), "", null, null);
                }
            };

            // loadCart runs only after the first reply is non-null; its callback starts the
            // parsing step above.
            client.loadCart(loadCallback);
        } else {
            this.activity.hideCollectionLoader();
            CartActivity.populateCart(this.activity, null);
        }
    }

    @Override
    public void onError(String error) {
        this.activity.hideCollectionLoader();
        AlertDialogHelper.showDialog(this.activity.activity, LanguageManager.getInstance().translate("alert.generic.error"), error, this.activity.getString(android.R.string.ok), "", null, null);
    }
}
