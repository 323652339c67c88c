/*
 * Reads the cart index reply that submitCart requests and collects the text of every item_id
 * element. If the reply lists any item, the first one is removed, and ItemDetailCallback then
 * resubmits the lookup. If it lists none, the product is added to the cart with the payload
 * through BillingCallback. So one item is removed per round until the cart has none left, and then
 * the add runs.
 */
package app.checkout.ui;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import m.a.c_2;
import app.i18n.LanguageManager;
import app.network.ApiClient;

public class ItemLookupCallback
	extends ApiClient.Callback
{
	public final AddStickersFragment fragment;
	public final c_2 cart;

	public ItemLookupCallback(AddStickersFragment fragment, c_2 cart)
	{
		this.fragment = fragment;
		this.cart = cart;
	}

	@Override
	public void onError(String e)
	{
		AddStickersFragment.showError(fragment, LanguageManager.getInstance().translate("alert.generic.error"), e);
	}

	@Override
	public void onSuccess(String r)
	{
		if (r != null)
		{

			ArrayList<c_2> cartItems = new ArrayList<>();

            ArrayList<c_2> items = new ArrayList<>();

            XmlPullParser parser;

            try
            {
                // Runs on every non-null reply, before parsing.
                fragment.product.resetProduct();
                XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
                parser = parserFactory.newPullParser();
                parser.setInput(new StringReader(r));

                int eventType = parser.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT)
                {
                    // Tag names are compared ignoring case, and nextText reads the element's text.
                    // For example, a reply holding item_id 7 and item_id 9 gives two entries.
                    if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("item_id"))
                    {
                        c_2 temp;
                        temp = new c_2();
                        temp.put("item_id", parser.nextText());
                        items.add(temp);
                    }

                    eventType = parser.next();
                }
            }
            catch (XmlPullParserException ex)
            {
                // Parse errors are only logged, so any items collected before the error are still
                // used below.
                ex.printStackTrace();
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            // If the same item exists in the cart then we need to remove it, the new copy will be added next.
            try
            {
                if (items.size() > 0)
                {
                    // Only the first item is removed in each round; the resubmitted lookup finds
                    // the next one.
                    c_2 item = items.get(0);
                    String itemId = item.a("item_id").toString();
                    ApiClient.getInstance().removeFromCart(itemId, new ItemDetailCallback(this));
                }
                else
                {
                    // awaitingCartLoad is set before the add call; showError clears it.
                    // Integer.valueOf throws NumberFormatException if productId is not numeric.
                    fragment.awaitingCartLoad = true;
                    ApiClient.getInstance().addToCart(Integer.valueOf(fragment.productId), this.cart, null, new BillingCallback(fragment));
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

		}
		else
		{
			// A null reply shows the download error alert instead of continuing the chain.
			AddStickersFragment.showError(fragment, LanguageManager.getInstance().translate("download.error.title"), LanguageManager.getInstance().translate("download.error.text"));
		}
	}
}
