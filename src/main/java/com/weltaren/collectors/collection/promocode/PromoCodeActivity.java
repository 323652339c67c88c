/*
 * Shows the unique promo codes of the collection held by the application object, which is read
 * once in onCreate. Each onResume builds a fresh adapter, switches between the empty and loaded
 * layouts, wires the promo URL into the button and the empty-list text, and, if a visual URL is
 * present, loads a remote image as the button background. Tapping an entry whose code is empty
 * requests a code from the admin domain, then reloads the entries on success or shows an error
 * dialog on failure. Long-pressing an entry offers one menu item, id 0, which
 * onContextItemSelected turns into a clipboard copy of that entry's code.
 */
package com.weltaren.collectors.collection.promocode;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.weltaren.collectors.BaseFragmentActivity;
import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;
import com.weltaren.collectors.customText.HLightTextView;
import com.weltaren.collectors.utils.CustomButton;
import com.weltaren.common.FloatingButtons;
import com.weltaren.common.data.Collection;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import app.promocode.PromoCodeAdapter;
import app.promocode.PromoCodeCallback;
import app.domains.DomainConfig;
import app.analytics.AppHelper;
import app.analytics.AnalyticsTracker;
import app.i18n.LanguageManager;
import app.dialog.AlertDialogHelper;
import app.network.PerRequestContextHttpClient;
import m.a.c_2;

public class PromoCodeActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	/**
	 * Replaced on every onResume and null until the first one, which is why onItemClick and
	 * onCreateContextMenu check it.
	 */
	public PromoCodeAdapter adapter;
	/**
	 * Taken from the application in onCreate and not re-read on resume, so every adapter built
	 * later reads this same object.
	 */
	public Collection       collection;
	
	@Override
	public void updateToolbar() {
		if (toolbar != null) {
			toolbar.setTitle(LanguageManager.getInstance().translate("sidemenu.label.uniquecodes"));
			toolbar.setBackButtonVisible(true);
		}
	}
	
	@Override
	public boolean shouldReloadCollection() {
		return false;
	}
	
	@Override
	public FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[] getFloatingButtonTypes() {
		// An empty array, so this screen asks for no floating buttons.
		return new FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[]{};
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promo_codes);
		active = false;
		final MyApplication application = (MyApplication) getApplication();
		this.collection = application.collection;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AppHelper.currentActivity = PromoCodeActivity.this;
		AnalyticsTracker.trackScreen(this, "Unique Code List");
		
		// A new adapter is built on each resume from the current state of the shared collection
		// object.
		this.adapter = new PromoCodeAdapter(this, this.collection);
		final ListView list = (ListView) this.findViewById(R.id.promocodes_list_view);
		if (list != null) {
			list.setAdapter(adapter);
			list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			list.setOnItemClickListener(this);
		}
		
		final View v_list_empty  = findViewById(R.id.promocodes_empty_list_layout);
		final View v_list_loaded = findViewById(R.id.promocodes_table_list_layout);
		
		// With zero entries the empty layout, which holds the activation text, is shown and the
		// list is hidden; INVISIBLE keeps the hidden layout's space in the screen.
		if (adapter.getCount() == 0) {
			v_list_empty.setVisibility(View.VISIBLE);
			v_list_loaded.setVisibility(View.INVISIBLE);
		} else {
			v_list_empty.setVisibility(View.INVISIBLE);
			v_list_loaded.setVisibility(View.VISIBLE);
		}
		
				
		// A long press on a list row then reaches onCreateContextMenu with the list as its view.
		registerForContextMenu(list);

		String promoUrl = Collection.getPromoUrl(collection.collection);
		// With a null or empty promo URL the button gets no click listener and both texts keep
		// their layout defaults.
		if (promoUrl != null && !promoUrl.isEmpty()) {
			View promoButton = findViewById(R.id.promo_code_button_background);
			if (promoButton != null) {
				promoButton.setOnClickListener(this);
			}

			HLightTextView textView = (HLightTextView)findViewById(R.id.promocode_empty_code_list);
			if (textView != null) {
				String txt = LanguageManager.getInstance().translate("label.emptycodelist");
				// The [PROMOURL] placeholder is filled with the URL in upper case, so "promo/page"
				// shows as "PROMO/PAGE"; openPromoUrl still opens the value in its original case.
				txt = txt.replace("[PROMOURL]", promoUrl.toUpperCase());
				textView.setText(txt);
				textView.setOnClickListener(this);
			}

			textView = (HLightTextView)findViewById(R.id.promo_code_button_text);
			if (textView != null) {
				String txt = LanguageManager.getInstance().translate("label.activatecode");
				txt = txt.replace("[PROMOURL]", promoUrl.toUpperCase());
				textView.setText(txt);
			}
		}

		// Remains null unless the collection has an id and its promo_codes entry yields a value
		// for promo_visual_url, in which case that value's toString is used.
		String promoVisualUrl = null;
		if (collection.collection != null && Collection.hasId(collection.collection)) {
			c_2 promoCodes = collection.collection.optJSONObject("promo_codes");
			if (promoCodes != null) {
				Object o = promoCodes.n("promo_visual_url");
				if (o != null) {
					promoVisualUrl = o.toString();
				}
			}
		}


		if (promoVisualUrl != null) {
			final ConstraintLayout layout = (ConstraintLayout) findViewById(R.id.promo_code_button_layout);
			final CustomButton button = (CustomButton) findViewById(R.id.promo_code_button_background);
			if (button != null && layout != null) {
				// The button layout stays hidden until the image request ends. It becomes visible
				// again both when the bitmap arrives and in the failure callback, so a failed load
				// still shows the plain button.
				layout.setVisibility(View.INVISIBLE);
			}

			RequestCreator imageRequest = Picasso.with(this).load(promoVisualUrl);

			// The placeholder is passed to onPrepareLoad, which sets it as the button background
			// before the download ends.
			imageRequest.placeholder(R.drawable.btn_promo_code_placeholder);

			imageRequest.into(new Target() {
				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {
					button.setBackgroundDrawable(placeHolderDrawable);
				}

				@Override
				public void onBitmapFailed(Drawable placeHolderDrawable) {
					// On failure the background keeps the placeholder set in onPrepareLoad.
					layout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					Drawable drawable = new BitmapDrawable(bitmap);
					button.setBackgroundDrawable(drawable);
					layout.setVisibility(View.VISIBLE);
				}
			});
		}

		AnalyticsTracker.trackScreen(this, "Unique Code List");
	}
	
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// Taps that arrive before the first onResume are ignored.
		if (this.adapter == null) {
			return;
		}
		
		Collection.CodeEntry entry = adapter.entries.get(position);
		// Only entries without a code start a request; rows that already hold a code do nothing on
		// tap.
		if (entry != null && entry.code.isEmpty()) {
			// The promo id from the collection data is preferred, with the collection's own id
			// value as the fallback.
			String collectionId = Collection.getPromoId(this.collection.collection);
			if (collectionId == null) {
				collectionId = this.collection.getCollectionIdValue();
			}
			final String group = entry.group;
			Runnable onSuccess = new Runnable() {
				@Override
				public void run() {
					// Rebuilds the entries of the adapter created in the latest onResume, so the
					// list can show the code just received.
					adapter.reloadEntries();
				}
			};

			Runnable onFailure = new Runnable() {
				@Override
				public void run() {
					AlertDialogHelper.showDialog(PromoCodeActivity.this, LanguageManager.getInstance().translate("download.error.title"), LanguageManager.getInstance().translate("download.error.text"), "Ok", "", null, null);
				}
			};
			
			// For a collection id of 42 the request goes to the admin domain followed by
			// "/it/promo_code?collection=42".
			String aPromoUrl = DomainConfig.getInstance().getDomain("admin") + "/it/promo_code?collection=" + collectionId;
			new PerRequestContextHttpClient().get(aPromoUrl, new PromoCodeCallback(this, group, onSuccess, onFailure));
		}
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
			// The button and the empty-list text both open the same promo URL.
			case R.id.promo_code_button_background:
				openPromoUrl();
				break;
			case R.id.promocode_empty_code_list:
				openPromoUrl();
				break;
		}
	}

	public final void openPromoUrl() {
		String promoUrl = Collection.getPromoUrl(collection.collection);
		if (promoUrl != null && !promoUrl.isEmpty()) {
			if (!promoUrl.startsWith("http://") && !promoUrl.startsWith("https://")) {
				promoUrl = "https://" + promoUrl;
			}
			final Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(promoUrl));
			startActivity(openBrowser);

		}
	}
	
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		final int viewId = v.getId();
		switch (viewId) {
			case R.id.promocodes_list_view:
				if (this.adapter != null) {
					final AdapterView.AdapterContextMenuInfo info  = (AdapterView.AdapterContextMenuInfo) menuInfo;
					final Collection.CodeEntry                   entry = adapter.getEntry(info.position);
					menu.setHeaderTitle(this.adapter.collection.getName(entry.group));
					// The framework's "copy" string is looked up by name; if getIdentifier returns
					// 0, the raw name itself becomes the item label.
					final String  name   = "@android:string/copy";
					final String  pName  = this.getPackageName();
					final Resources res  = this.getResources();
					final int     resId  = res.getIdentifier(name, "string", pName);
					final String  copy_t = resId != 0 ? getString(resId) : name;
					// Item id 0 is the value onContextItemSelected checks for.
					menu.add(Menu.NONE, 0, Menu.NONE, copy_t);
				}
				break;
		}
	}
	
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Only id 0 copies, yet true is returned for every item, marking each selection as
		// handled.
		if (item.getItemId() == 0) {
			final Collection.CodeEntry codeEntry     = this.adapter.getEntry(info.position);
			final String        code          = codeEntry.code;
			final ClipboardManager clipboard     = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
			// The clip is labelled "label" and holds the entry's code as plain text.
			final ClipData         clip          = ClipData.newPlainText("label", code);
			clipboard.setPrimaryClip(clip);
		}
		return true;
	}
	
}
