/*
 * On click, rebuilds the saved billing address from the billing screen's savedAddressJson, stores
 * it as selectedAddress and opens the address choice dialog with it. Nothing happens without saved
 * JSON, and a parse failure is only logged.
 */
package app.checkout.ui;

import android.view.View;

import m.a.c_2;
import m.a.d_2;

import com.weltaren.collectors.missingStickers.PurchaseProcess.MSBillingAddress;

import org.json.JSONException;

public class BillingJsonClickListener implements View.OnClickListener {
    public final MSBillingAddress billingAddress;

    public BillingJsonClickListener(MSBillingAddress billingAddress) {
        this.billingAddress = billingAddress;
    }

    @Override
    public void onClick(View v) {
        if(this.billingAddress.savedAddressJson != null) {
            try {
                this.billingAddress.selectedAddress = new c_2(new d_2(this.billingAddress.savedAddressJson));
                // Reached only when construction succeeded. On a failure selectedAddress keeps its
                // previous value and no dialog opens.
                MSBillingAddress.showAddressChoiceDialog(this.billingAddress, this.billingAddress.selectedAddress);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
