/*
 * Cart screen. It looks up a cart code for the selected country and language in
 * StoreAvailabilityCache and asks ApiClient to load it with a CartInfoCallback, meanwhile showing
 * the loader over an empty cart. populateCart fills the list adapter, totals, discount and coupon
 * rows from a Cart; it is static and takes the activity as its first argument. While the screen is
 * resumed, a local broadcast receiver handles the events ProductCartAdapter sends on the action
 * EVENT_TYPE_FILTER. A successful item change reloads the cart, a starting change shows the
 * loader, and a refused subtraction opens a confirmation dialog.
 */
package com.weltaren.collectors.cart;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.analytics.AnalyticsTracker;
import app.country.Countries;
import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;

import com.weltaren.collectors.BaseFragmentActivity;
import com.weltaren.collectors.R;
import com.weltaren.collectors.customText.HLightEditText;
import com.weltaren.collectors.customText.HLightTextView;
import com.weltaren.collectors.customText.HMediumTextView;
import com.weltaren.collectors.utils.CustomButton;
import com.weltaren.collectors.xmlmodel.Cart;
import com.weltaren.common.FloatingButtons;
import app.ui.cart.BillingAddressClickListener;
import app.ui.cart.CartConfirmListener;
import app.ui.cart.CartInfoCallback;
import app.ui.cart.CouponApplyClickListener;
import app.ui.cart.DismissDialogListener;
import app.ui.cart.EmptyClickListener;
import app.network.ApiClient;
import app.stores.StoreAvailabilityCache;

public class CartActivity extends BaseFragmentActivity {

    public static final int DEFAULT_CODE;

    static {
        DEFAULT_CODE = 0;
    }

    /**
     * Cart code from StoreAvailabilityCache, used for the first load and again for each reload the
     * broadcast receiver starts.
     */
    public String         cartUrl                         = null;
    /**
     * Same instance as this, kept for the dialogs and listeners that need the activity.
     */
    public CartActivity   activity                        = CartActivity.this;


    public  HLightTextView messageText;

    /**
     * Created with no items; populateCart and showEmptyCart replace its items list directly.
     */
    public ProductCartAdapter adapter;
    public ListView cartList;

    public LinearLayout    contentLayout;

    public LinearLayout    subtotalContainer;
    public LinearLayout    discountContainer;

    public HLightTextView  subtotalText;
    public HMediumTextView grandTotalText;
    public HLightTextView  discountText;
    public HLightEditText  discountCodeInput;

    public View            couponContainer;
    public View            couponButtonContainer;

    public CustomButton checkoutButton;
    public CustomButton expressCheckoutButton;
    public CustomButton applyDiscountButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_cart);

        active = false;

        messageText = (HLightTextView)findViewById(R.id.tw_cart_message);

        cartList = (ListView) findViewById(R.id.cart_list);

        contentLayout  = (LinearLayout) findViewById(R.id.cart_content);


        subtotalContainer = (LinearLayout) findViewById(R.id.cart_subtotal_container);

        discountContainer = (LinearLayout) findViewById(R.id.cart_discount_container);

        subtotalText = (HLightTextView)findViewById(R.id.tw_cart_subtotal);

        grandTotalText = (HMediumTextView)findViewById(R.id.tw_cart_grantotal);

        discountText = (HLightTextView)findViewById(R.id.tw_cart_discount);

        discountCodeInput = (HLightEditText)findViewById(R.id.et_cart_discount_code);

        couponContainer = findViewById(R.id.cart_coupon_container);

        couponButtonContainer = findViewById(R.id.cart_coupon_button_container);

        checkoutButton = (CustomButton) findViewById(R.id.cart_checkout_button);
        checkoutButton.setOnClickListener(new BillingAddressClickListener(this));

        // Express checkout gets a listener but is hidden from the start.
        expressCheckoutButton = (CustomButton) findViewById(R.id.cart_express_checkout_button);
        expressCheckoutButton.setOnClickListener(new EmptyClickListener(this));
        expressCheckoutButton.setVisibility(View.GONE);

        applyDiscountButton = (CustomButton) findViewById(R.id.cart_btn_apply_discont);
        applyDiscountButton.setOnClickListener(new CouponApplyClickListener(this));

        //Show collection loader
        showCollectionLoader();

        cartUrl = StoreAvailabilityCache.getInstance().getAppCode(Countries.getInstance().selectedCountry, LanguageManager.getInstance().currentLanguage);

        // With no cart code, the error dialog finishes the screen on either button. The load
        // request only starts when a code exists, but the adapter and empty state below are set up
        // in both cases.
        if (cartUrl == null) {

            AlertDialogHelper.showDialog(activity,
                    LanguageManager.getInstance().translate("download.error.title"),
                    LanguageManager.getInstance().translate("download.error.text"),
                    getString(android.R.string.ok), "", new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });

        } else {

            // The reply comes back through CartInfoCallback, which is given this activity.
            ApiClient.getInstance().loadConfig(cartUrl, new CartInfoCallback(CartActivity.this));

        }

        // The adapter starts empty. showEmptyCart then shows the empty-cart message and hides the
        // totals block until a cart is bound.
        adapter = new ProductCartAdapter(CartActivity.this, null);
        cartList.setAdapter(adapter);
        cartList.invalidate();

        showEmptyCart();

    }

    /**
     * Resets the screen to the empty state: the adapter drops its items and the totals block is
     * hidden. It does not notify the adapter; populateCart does that after calling it.
     */
    public final void showEmptyCart(){
        adapter.items = null;
        messageText.setText(LanguageManager.getInstance().translate("label.cart.label.description.empty"));
        contentLayout.setVisibility(View.GONE);
    }

    /**
     * Binds a Cart to the given activity's views. A cart with products shows the list and totals.
     * A null cart, or one whose product list is null or empty, falls back to showEmptyCart. The
     * adapter is notified on every path, after its items are replaced.
     */
    public static void populateCart( CartActivity activity, Cart cart ) {

        if ( cart != null ) {

            if ( cart.getProducts() != null && !cart.getProducts().isEmpty() ) {

                final int   productCount = cart.getProducts().size();

                activity.adapter.items = cart.getProducts();
                activity.messageText.setText(LanguageManager.getInstance().translate("label.cart.label.description"));
                activity.contentLayout.setVisibility(View.VISIBLE);

                // With a discount, both the subtotal and a discount line appear. The discount line
                // joins the title and the formatted amount, so a title WELCOME with amount 2.00
                // reads WELCOME - 2.00.
                if(cart.hasDiscount()){
                    activity.discountContainer.setVisibility(View.VISIBLE);
                    activity.subtotalContainer.setVisibility(View.VISIBLE);
                    activity.discountText.setText(cart.getDiscountTitle().concat(" - ").concat(cart.getFormattedDiscount()));
                    activity.subtotalText.setText(cart.getFormattedSubtotal());
                } else {
                    activity.discountContainer.setVisibility(View.GONE);
                    activity.subtotalContainer.setVisibility(View.GONE);
                }

                activity.grandTotalText.setText(cart.getFormattedGrandtotal());
                // The coupon input and its button are hidden once the cart already carries a
                // coupon, and shown otherwise.
                activity.couponContainer.setVisibility(cart.hasCoupon()?View.GONE:View.VISIBLE);
                activity.couponButtonContainer.setVisibility(cart.hasCoupon()?View.GONE:View.VISIBLE);

            } else {
                activity.showEmptyCart();
            }

        } else {
            activity.adapter.items = null;
            activity.messageText.setText(LanguageManager.getInstance().translate("label.cart.label.description.empty"));
            activity.showEmptyCart();
        }

        activity.adapter.notifyDataSetChanged();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so events are handled only while the screen is
        // in the foreground; local broadcasts sent while it is paused are not queued for it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cartChangeReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The action must match the one ProductCartAdapter puts on its intents, or no event
        // arrives.
        LocalBroadcastManager.getInstance(this).registerReceiver(cartChangeReceiver, new IntentFilter("EVENT_TYPE_FILTER"));

        // Screen tracking failures are caught and dropped so that they cannot interrupt resuming.
        try {
            AnalyticsTracker.trackScreen(this, "CartView");
        } catch (Exception e) {
            String msg = e.getLocalizedMessage();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /* (non-Javadoc)
     * @see com.weltaren.collectors.BaseFragmentActivity#updateToolbar()
     */
    @Override
    public void updateToolbar() {

        if(toolbar!=null){
            toolbar.setTitle("label.cart.label.title");
            toolbar.setBackButtonVisible(true);
            toolbar.setTitleSearchVisible(true);
        }

    }

    @Override
    public boolean shouldReloadCollection() {
        return true;
    }

    @Override
    public FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[] getFloatingButtonTypes() {
        return new FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[] {};
    }

    /**
     * Receiver for adapter events. The loader is hidden first for any non-null intent, then shown
     * again only where more work follows.
     */
    public BroadcastReceiver cartChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {

                hideCollectionLoader();

                ProductCartAdapter.EVENT_TYPE type = (ProductCartAdapter.EVENT_TYPE) intent.getSerializableExtra("EVENT_TYPE");
                // A missing EVENT_RESULT reads as false. This is always the case for
                // STARTING_CHANGE_ITEM, which never sets it.
                boolean changed = intent.getBooleanExtra("EVENT_RESULT", false);

                String message = "Got message: " + type;

                // Only a successful change reloads the cart with the same code. CHANGE_ITEM with
                // false just leaves the loader hidden and the current rows in place.
                if (type == ProductCartAdapter.EVENT_TYPE.CHANGE_ITEM && changed) {
                    showCollectionLoader();
                    ApiClient.getInstance().loadConfig(cartUrl, new CartInfoCallback(CartActivity.this));
                }

                if (type == ProductCartAdapter.EVENT_TYPE.STARTING_CHANGE_ITEM) {
                    showCollectionLoader();
                }

                // Sent by the minus button at quantity 1 and by the delete button. OK hands the
                // product id to CartConfirmListener; Cancel goes to DismissDialogListener.
                if (type == ProductCartAdapter.EVENT_TYPE.SUBTRACTION_NOT_ALLOWED) {

                    final  String objectId = intent.getStringExtra("PRODUCT_EVENT_TAG");

                    String title = LanguageManager.getInstance().translate("alert_message.cart.title.dialog");
                    String body = LanguageManager.getInstance().translate("alert_message.cart.title");

                    AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);

                    builderSingle.setTitle(title);

                    builderSingle.setMessage(body)
                            .setPositiveButton(getString(android.R.string.ok), new CartConfirmListener(activity, objectId))
                            .setNegativeButton(getString(android.R.string.cancel), new DismissDialogListener(activity))
                            .show();

                }

            }
        }
    };






}
