/*
 * Shows the current collection's promo codes in a list, fetches a missing code from the server
 * when its row is tapped, lets the user copy a code through a long-press context menu, and opens
 * the collection's promo URL in a browser. The PromoCodeListAdapter built in onCreateView is the
 * shared state. Row taps and context-menu picks read entries from it by position. A successful
 * download stores the code through the inherited collection and then asks the adapter to reload.
 * The promo URL from the collection's JSON labels the activate button, fills the empty-list text
 * and is the target of that button's click.
 */
package com.weltaren.collectors.collection.promocode;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.weltaren.collectors.R;
import com.weltaren.collectors.collection.BaseCollectionFragment;
import com.weltaren.collectors.customText.HMediumTextView;
import com.weltaren.collectors.serverChooser.ServerChooser;
import com.weltaren.collectors.utils.CustomButton;
import com.weltaren.common.data.Collection;

import it.norrelin.common.MultiGAIApplication;
import it.norrelin.common.localization.Localization;
import it.norrelin.common.utils.Messages;

import org.apache.http.Header;
import org.json.JSONObject;

public class PromoCodeFragment extends BaseCollectionFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Created in onCreateView and null before that, which onItemClick and onCreateContextMenu
     * check for.
     */
    private PromoCodeListAdapter adapter;

    /**
     * Sharing is turned off for this screen: the hook does nothing, and onCreateView hides the
     * share button if the layout has one.
     */
    @Override
    protected void clickedShare() {
        // Do nothing
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View LP = inflater.inflate(R.layout.fragment_promo_code, container, false);

        View shareButton = LP.findViewById(R.id.btn_share);
        if (shareButton != null)
            shareButton.setVisibility(View.INVISIBLE);

        // get the list view
        adapter = new PromoCodeListAdapter(getActivity());
        ListView list = (ListView) LP.findViewById(R.id.promocodes_list_view);
        list.setAdapter(adapter);
        // Single choice mode keeps at most one row checked; taps go to onItemClick below.
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(this);

        View emptyList = LP.findViewById(R.id.promocodes_empty_list_layout);
        View tableList = LP.findViewById(R.id.promocodes_table_list_layout);

        // The layout is chosen here from the adapter's contents at creation time. With zero
        // entries the empty-list layout is shown and the table hidden; otherwise it is the
        // reverse.
        if (adapter.getCount() == 0)
        {
            emptyList.setVisibility(View.VISIBLE);
            tableList.setVisibility(View.INVISIBLE);
        }
        else
        {
            emptyList.setVisibility(View.INVISIBLE);
            tableList.setVisibility(View.VISIBLE);
        }

        // Lets a long press on a row open the menu built in onCreateContextMenu.
        registerForContextMenu(list);

        return LP;
    }

    @Override
    public void onResume() {
        super.onResume();

        // optString returns an empty string when the key is absent, so the isEmpty test is what
        // skips the button and label setup for collections without a promo URL.
        String promoUrl = collection.collection.optString("promourl");
        if (promoUrl != null && !promoUrl.isEmpty()) {
            CustomButton btn = (CustomButton)getView().findViewById(R.id.promocodes_activate_online);
            if (btn != null) {
                btn.setText(promoUrl);
                btn.setOnClickListener(this);
            }

            // Setup empty list text
            HMediumTextView emptyCodeListLabel = (HMediumTextView)getView().findViewById(R.id.promocode_empty_code_list);
            if (emptyCodeListLabel != null) {
                String localized = Localization.get().localize("label.emptycodelist");
                // Example: a localized text "Use [PROMOURL]" with promo URL "promo" becomes "Use
                // PROMO".
                localized = localized.replace("[PROMOURL]", promoUrl.toUpperCase());
                emptyCodeListLabel.setText(localized);
            }
        }

        // send analytics
        MultiGAIApplication.sendScreen("Unique Code List");
    }

 /* ********************
    * ListView management
    * ********************/
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Taps that arrive before onCreateView has built the adapter are ignored.
        if (adapter == null)
            return;

        // Promo code click: if is empty -> ask for download
        Collection.CodeEntry promoCode = adapter.getItem(i);
        // Only rows whose code is still empty start a download; rows that already hold a code do
        // nothing on tap.
        if (promoCode == null || !promoCode.code.isEmpty())
            return;

        // Download promo code
        final String group = promoCode.group;
        // On success the adapter reloads, so the newly saved code replaces the missing-code label.
        // On failure a localized error dialog is shown.
        downloadPromoCodeForGroup(group,
                new Runnable() {
                    @Override
                    public void run() {
                        adapter.reloadData();
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        // The request finishes asynchronously, so the fragment may be detached by
                        // then and have no activity to show the dialog on.
                        if (getActivity() == null)
                            return;
                        Messages.showMessage(getActivity(), Localization.get().localize("download.error.title"), Localization.get().localize("download.error.text"), "Ok", "", null, null);
                    }
                });
    }

 /* ********************
    * ContextMenu for copy text
    * ********************/
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu is built only for the promo code list, and only once the adapter exists.
        if (v.getId() == R.id.promocodes_list_view && adapter != null) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            Collection.CodeEntry promoCode = adapter.getItem(info.position);

            menu.setHeaderTitle(adapter.localizedNameForGroupId(promoCode.group));
            // Adds a single item with id 0, which onContextItemSelected treats as copy.
            menu.add(0, 0, 0, getStringResourceByName("@android:string/copy"));
        }
    }

    /**
     * Looks the name up as a string resource in the app's package. When getIdentifier returns 0,
     * the name itself is returned, so the menu item still gets a label.
     */
    private String getStringResourceByName(String aString) {
        String packageName = getActivity().getPackageName();
        int resId = getActivity().getResources().getIdentifier(aString, "string", packageName);
        if (resId != 0)
            return getActivity().getString(resId);
        else
            return aString;
    }

    @Override
    public  boolean onContextItemSelected(MenuItem item) {
        // info.position is the long-pressed row, used to pick the entry whose code is copied.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int menuItemIndex = item.getItemId();
        if (menuItemIndex == 0) {
            Collection.CodeEntry promoCode = adapter.getItem(info.position);

            // API 11 and later use android.content.ClipboardManager with ClipData. Earlier levels
            // fall back to the deprecated text ClipboardManager; both come from the same clipboard
            // service.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                copyToClipboardAPIv11AndAbove(promoCode.code);
            else
                copyToClipboardAPIv10AndBelow(promoCode.code);
        }

        // Returns true for every item, so the selection counts as handled here.
        return true;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void copyToClipboardAPIv11AndAbove(String str) {
        ClipboardManager utils = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText ("label", str);
        utils.setPrimaryClip(clipData);
    }

    @SuppressWarnings("deprecation")
    private void copyToClipboardAPIv10AndBelow(String str) {
        android.text.ClipboardManager utils = (android.text.ClipboardManager)  getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        utils.setText(str);
    }

    /* ********************
  * Download management
  * ********************/

    private void downloadPromoCodeForGroup(final String group, final Runnable successHandler, final Runnable errorHandler) {
        // The request goes to the admin server with the collection id as a query parameter. The
        // group is not sent; it only decides where the returned code is stored.
        String baseUrl = ServerChooser.get().getUrlOfType("admin");
        String requestUrl = baseUrl +"/it/promo_code?collection="+collection.getCollectionIdValue();

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(requestUrl, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // optString yields an empty string when the response has no code. In that case the
                // group is saved with an empty code, and its row stays tappable for another
                // download.
                String promoContent  = response.optString("code");

                collection.saveCode(promoContent, group);
                if (successHandler != null)
                    successHandler.run();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Each failure path stores an empty code for the group before calling the error
                // handler.
                super.onFailure(statusCode, headers, responseString, throwable);

                collection.saveCode("", group);
                if (errorHandler != null)
                    errorHandler.run();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                collection.saveCode("", group);
                if (errorHandler != null)
                    errorHandler.run();
            }

        });
    }

 /* ********************
    * OnClickListener
    * ********************/

    @Override
    public void onClick(View view) {
        // Only the activate-online button is handled; clicks from any other view fall through the
        // switch.
        switch(view.getId()) {
            case R.id.promocodes_activate_online:
                onActivateOnlineClicked();
                break;
        }
    }


 /* ********************
    * Button callbacks
    * ********************/

    private void onActivateOnlineClicked() {
        // The URL is read again from the collection JSON at click time, not kept from onResume.
        String promoUrl = collection.collection.optString("promourl");

        if (promoUrl == null || promoUrl.isEmpty())
            return;

        if (!promoUrl.startsWith("http://") && !promoUrl.startsWith("https://"))
            promoUrl = "http://" + promoUrl;

        Intent browserIntent =
                new Intent(Intent.ACTION_VIEW, Uri.parse(promoUrl));
        startActivity(browserIntent);
    }


}
