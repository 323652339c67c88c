package app.checkout.ui;

import android.view.View;

import app.json.JsonObject;
import app.json.JsonStringParser;

import com.weltaren.collectors.missingStickers.PurchaseProcess.MSBillingAddress;

import org.json.JSONException;

public class BillingJsonClickListener implements View.OnClickListener {
    public final MSBillingAddress billingAddress;

    public BillingJsonClickListener(MSBillingAddress billingAddress) {
        this.billingAddress = billingAddress;
    }

    @Override
    public void onClick(View v) {
        // Does nothing until a saved address exists. The JSON is parsed again on every click. A
        // parse error leaves the previous selectedAddress in place and opens no dialog.
        if(this.billingAddress.savedAddressJson != null) {
            try {
                this.billingAddress.selectedAddress = new JsonObject(new JsonStringParser(this.billingAddress.savedAddressJson));
                MSBillingAddress.showAddressChoiceDialog(this.billingAddress, this.billingAddress.selectedAddress);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
