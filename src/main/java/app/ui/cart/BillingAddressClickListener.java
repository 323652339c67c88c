/*
 * Click handler that opens the MSBillingAddress screen from the cart. It builds an explicit intent
 * with the cart activity as context. setFlags replaces any flags already on the intent with the
 * single value given rather than adding to them.
 */
package app.ui.cart;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.weltaren.collectors.cart.CartActivity;
import com.weltaren.collectors.missingStickers.PurchaseProcess.MSBillingAddress;

public class BillingAddressClickListener implements View.OnClickListener {
    public final CartActivity activity;

    public BillingAddressClickListener(CartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Activity activity = this.activity;
        Intent intent = new Intent(activity, MSBillingAddress.class);
        intent.setFlags(65536);
        activity.startActivity(intent);
    }
}
