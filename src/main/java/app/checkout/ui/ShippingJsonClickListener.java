/*
 * On tap, parses the screen's savedAddressJson, stores the result as pendingAddress and shows the
 * option dialog for it. With no saved JSON the tap does nothing, and a JSON error is only printed.
 */
package app.checkout.ui;

import android.view.View;

import com.weltaren.collectors.missingStickers.PurchaseProcess.MSShippingAddress;

import org.json.JSONException;

public class ShippingJsonClickListener implements View.OnClickListener {

    public final MSShippingAddress address;

    public ShippingJsonClickListener(MSShippingAddress address) {
        this.address = address;
    }

    @Override
    public void onClick(View view) {
        // parse the saved address and show the dialog to choose it
        String savedAddressJson = address.savedAddressJson;
        if (savedAddressJson != null) {
            try {
                address.pendingAddress = new m.a.c_2(new m.a.d_2(savedAddressJson));
                MSShippingAddress.showOptionDialog(address, address.pendingAddress);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
