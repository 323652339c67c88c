/*
 * Handles the reply to removing an existing cart item. On success it calls submitCart again with
 * the same payload, so the cart lookup repeats. On error the message goes through showError.
 */
package app.checkout.ui;

import app.i18n.LanguageManager;
import app.network.ApiClient;

public class ItemDetailCallback
	extends ApiClient.Callback
{
	public final ItemLookupCallback lookup;

	public ItemDetailCallback(ItemLookupCallback lookup)
	{
		this.lookup = lookup;
	}

	@Override
	public void onError(String e)
	{
		AddStickersFragment.showError(this.lookup.fragment, LanguageManager.getInstance().translate("alert.generic.error"), e);
	}

	@Override
	public void onSuccess(String r)
	{
		// A null reply ends the chain without an alert.
		if (r != null)
		{
			ItemLookupCallback lookup = this.lookup;
			lookup.fragment.submitCart(lookup.cart);
		}
	}
}
