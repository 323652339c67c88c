/*
 * Builds the option parameters for a sticker product and puts it in the cart through a chain of
 * API callbacks. The chain loads the cart first. If the cart already holds the entity, that item
 * is removed and the product is then added again; otherwise the product is added directly. The
 * caller's callback receives either onError with the message or onSuccess with a raw server
 * response, "success" or "failure", depending on the branch taken.
 */
package app.checkout.ui;

import android.text.TextUtils;

import com.weltaren.collectors.missingStickers.ProductBrowsing.Product;
import com.weltaren.collectors.missingStickers.PurchaseProcess.MSAddStickerActivity;
import com.weltaren.collectors.xmlmodel.Cart;
import com.weltaren.collectors.xmlmodel.CartItem;

import app.network.ApiClient;
import m.a.a;
import m.a.c_2;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class CartHelper {
    public static final int defaultFlag = 0;

    /**
     * Only starts the chain by loading the cart; entityId, params and quantity travel inside
     * AddStickerCallback so they can be used once the cart is known.
     */
    public static void submitCart(c_2 params, String entityId, final Integer quantity,
            final ApiClient.Callback callback) {
        try {
            ApiClient.getInstance()
                    .loadCart(new AddStickerCallback(entityId, params, quantity, callback));
        } catch (Exception e) {
            e.getLocalizedMessage();
            // A failure to issue the request is reported through onSuccess as the string
            // "failure", not through onError, so callers must check the string.
            callback.onSuccess("failure");
        }
    }

    /**
     * Fills one c_2 with posted option keys. Each option is written only when the product has its
     * option code. A JSONException stops the filling, but the partly filled object is still
     * returned.
     */
    public static final c_2 buildSubmitParams(Product product,
            Map<String, MSAddStickerActivity.StickerEntry> uniqueStickersMap, String album_code, String gender,
            GregorianCalendar gc) {

        c_2 jsonItemObject = null;

        try {
            List<String> uniqueStickersList = new ArrayList<>();
            jsonItemObject = new c_2();

            // Stickers are given by their codes
            if (product.getPnn_desc_figurine_disp() == null
                    || product.getPnn_desc_figurine_disp().trim().equals("")) {
                // Map iteration order decides the order of the posted stickers; only each entry's
                // code is used.
                for (Map.Entry<String, MSAddStickerActivity.StickerEntry> entry : uniqueStickersMap.entrySet()) {
                    uniqueStickersList.add(entry.getValue().code);
                }
            } else { // Stickers are mapped to the product's option values
                // If the option code list is null or empty, no stickers are collected in this
                // branch.
                if (product.getFigurine_codice_opzioni() != null && !product
                        .getFigurine_codice_opzioni().isEmpty()) {
                    for (Map.Entry<String, MSAddStickerActivity.StickerEntry> entry : uniqueStickersMap.entrySet()) {
                        // The entry's index selects the option code, so an index of 3 posts the
                        // fourth option code.
                        uniqueStickersList.add(product.getFigurine_codice_opzioni()
                                .get(entry.getValue().index));
                    }
                }
            }

            // Build json object from apropriate parameters
            if (product.getGriglia_figurine_option_code() != null) {
                // With an option code of 45 the key is "postParams[options][45][]". Each sticker
                // gets its own c_2 carrying this same key.
                String postKey = String.format("postParams[options][%s][]",
                        product.getGriglia_figurine_option_code());
                a jsonStickers = new a();
                for (int i = 0; i < uniqueStickersList.size(); i++) {
                    c_2 sticker = new c_2();
                    sticker.put(postKey, uniqueStickersList.get(i));
                    jsonStickers.items.add(sticker);
                }

                // The requested list is stored on the product only when the grid option code
                // exists.
                product.setRequestedStickers(uniqueStickersList);

                jsonItemObject.put("stickers", jsonStickers);
            }

            if (product.getCodice_album_option_code() != null) {
                String postKey = String
                        .format("postParams[options][%s]", product.getCodice_album_option_code());
                // Unlike the sticker key, this key has no trailing [] because only one album code
                // is sent.
                jsonItemObject.put(postKey, album_code);
            }

            if (product.getData_nacsita_option_code() != null) {
                // The "00" pattern pads to two digits, so day 5 becomes "05".
                DecimalFormat format = new DecimalFormat("00");
                format.setRoundingMode(RoundingMode.DOWN);

                String optionCode = product.getData_nacsita_option_code();

                String dayPostKey = String.format("postParams[options][%s][day]", optionCode);
                String dayPostValue = format.format(gc.get(Calendar.DAY_OF_MONTH));
                jsonItemObject.put(dayPostKey, dayPostValue);
                String monthPostKey = String.format("postParams[options][%s][month]", optionCode);
                // Calendar months are zero-based, so the third month (2) is sent as "03".
                String monthPostValue = format.format(gc.get(Calendar.MONTH) + 1);
                jsonItemObject.put(monthPostKey, monthPostValue);
                String yearPostKey = String.format("postParams[options][%s][year]", optionCode);
                int yearPostValue = gc.get(Calendar.YEAR);
                // The year is stored as an int, not padded; gc must be non-null whenever this
                // option code is set.
                jsonItemObject.putInt(yearPostKey, yearPostValue);
            }

            if (product.getGender_option_code() != null) {
                String postKey = String.format("postParams[options][%s]", product.getGender_option_code());
                jsonItemObject.put(postKey, gender);
            }
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }

        return jsonItemObject;
    }


    /**
     * Receives the loaded cart and chooses between a direct add and a remove-then-add. It keeps
     * the request data so it can be replayed after removal.
     */
    public static final class AddStickerCallback extends ApiClient.Callback {
        public final String entityId;
        public final c_2 params;
        public final Integer quantity;
        public final ApiClient.Callback callback;

        public AddStickerCallback(String entityId, c_2 params, Integer quantity,
                ApiClient.Callback callback) {
            this.entityId = entityId;
            this.params = params;
            this.quantity = quantity;
            this.callback = callback;
        }

        @Override
        public void onError(String message) {
            // A null caller callback is tolerated here; the onSuccess paths below call it without
            // that check.
            if (callback != null)
                callback.onError(message);
        }

        @Override
        public void onSuccess(String response) {
            // A null or empty cart response ends the chain with "failure".
            if (!TextUtils.isEmpty(response)) {
                Cart cart = Cart.build(response);

                if ((cart == null) || (cart.getProducts() == null) || (
                        cart.getProducts().isEmpty())) {
                    // With no cart or no products, the product is added directly; entityId must be
                    // a numeric string for Integer.valueOf.
                    ApiClient.getInstance().addToCart(Integer.valueOf(entityId), params, quantity,
                            new ApiClient.Callback() {
                                @Override
                                public void onError(String message) {
                                    if (callback != null) {
                                        callback.onError(message);
                                    }
                                }

                                @Override
                                public void onSuccess(String response) {
                                    // This path passes the server's raw add response on unchanged.
                                    callback.onSuccess(response);
                                }
                            });
                } else {
                    CartItem cartItem = cart.getProductByEntityId(entityId);
                    if (cartItem != null) {
                        String itemId = String.valueOf(cartItem.getItem_id());
                        // An existing item is removed first and added again in CartLookupCallback,
                        // so the cart ends with the new params and quantity rather than a second
                        // copy.
                        ApiClient.getInstance().removeFromCart(itemId, new CartLookupCallback(this));
                    } else {
                        // The cart has products but not this entity, so the product is simply
                        // added.
                        ApiClient.getInstance().addToCart(Integer.valueOf(entityId), params, quantity,
                                new ApiClient.Callback() {
                                    @Override
                                    public void onError(String message) {
                                        if (callback != null) {
                                            callback.onError(message);
                                        }
                                    }

                                    @Override
                                    public void onSuccess(String response) {
                                        callback.onSuccess(response);
                                    }
                                });
                    }
                }
            } else {
                if (callback != null) {
                    callback.onSuccess("failure");
                }
            }
        }

        /**
         * Receives the result of removing the existing item; it continues to the add only if the
         * removal succeeded.
         */
        public static class CartLookupCallback extends ApiClient.Callback {
            public final AddStickerCallback outer;

            public CartLookupCallback(AddStickerCallback outer) {
                this.outer = outer;
            }

            @Override
            public void onError(String message) {
                if (outer.callback != null) {
                    outer.callback.onError(message);
                }
            }

            @Override
            public void onSuccess(String response) {
                if (ApiClient.isSuccessResponse(response)) {
                    ApiClient.getInstance().addToCart(Integer.valueOf(outer.entityId), outer.params,
                            outer.quantity, new CartResultCallback(this));
                } else {
                    // A failed removal ends the chain with "failure" and nothing is added.
                    outer.callback.onSuccess("failure");
                }
            }

            /**
             * Reduces the add response to "success" or "failure", unlike the direct-add paths,
             * which forward the raw response.
             */
            public static class CartResultCallback extends ApiClient.Callback {
                public final CartLookupCallback lookup;

                public CartResultCallback(CartLookupCallback lookup) {
                    this.lookup = lookup;
                }

                @Override
                public void onError(String message) {
                    if (lookup.outer.callback != null) {
                        lookup.outer.callback.onError(message);
                    }
                }

                @Override
                public void onSuccess(String response) {
                    if (ApiClient.isSuccessResponse(response)) {
                        lookup.outer.callback.onSuccess("success");
                    } else {
                        lookup.outer.callback.onSuccess("failure");
                    }
                }
            }
        }
    }
}
