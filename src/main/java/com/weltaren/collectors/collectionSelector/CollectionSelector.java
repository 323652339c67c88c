/*
 * Lists the collections the user can open and starts the load chain behind that list. onResume
 * shows the loader and requests the remote options; ConfigLoadCallback, StoresLoadCallback and
 * CollectionsLoadCallback (plus the swap-view and product-list callbacks when that service is on)
 * each hand on to the next, and the chain ends in the static populate. populate binds the list to
 * the adapter, sets up the store buttons and the drawer, and ends with checkConsent, which hides
 * the loader. openCollection loads one collection on a background thread and opens
 * CollectionActivity. collectionList, currentFilter and searchText survive recreation through
 * onSaveInstanceState and onCreate.
 */
package com.weltaren.collectors.collectionSelector;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.weltaren.collectors.BaseFragmentActivity;
import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;
import com.weltaren.collectors.collection.CollectionActivity;
import com.weltaren.collectors.collection.NavigationDrawerFragment;
import com.weltaren.collectors.customText.HLightTextView;
import com.weltaren.collectors.loginsystem.LoginFactory;
import com.weltaren.collectors.loginsystem.panini_passport.profile.ConsentActivity;
import com.weltaren.common.FloatingButtons;
import com.weltaren.common.ViewHeaderToolbar;
import com.weltaren.common.data.Collection;
import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;

import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;
import app.i18n.LanguageManager;
import app.push.PushNotificationActivity;
import app.network.PerRequestContextHttpClient;
import m.a.c_2;
import app.collection.CollectionLoadTask;
import app.config.RemoteConfigHandler;
import app.country.Countries;
import app.domains.DomainConfig;
import app.stores.StoreAvailabilityCache;
import collection.selector.actions.FirstActionClickListener;
import collection.selector.actions.SecondActionClickListener;
import app.passport.ConsentCheckHandler;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONException;

public class CollectionSelector extends PushNotificationActivity {
	/**
	 * Static, so it is shared by every instance; onCreate clears it on the first creation and
	 * nothing here sets it back to true.
	 */
	public static boolean firstLaunch = true;
	/**
	 * Created by populate; until then onToolbarSearch does nothing.
	 */
	public CollectionPagerAdapter pagerAdapter;
	public ListView listView;

	/**
	 * Last list handed to populate, or the list restored in onCreate; while it is non-null,
	 * StoresLoadCallback reuses it instead of fetching the collections again.
	 */
	public ArrayList<c_2> collectionList;
	/**
	 * Filter mode given to a new adapter in populate; it is saved and restored with the instance
	 * state and defaults to 0.
	 */
	public int currentFilter = 0;

	/**
	 * Set when a child activity returns 8881, so that a later onResume returns early and starts no
	 * reload on a finishing activity.
	 */
	public boolean resultFinished = false;

	/**
	 * Query given to a new adapter in populate; onCreate turns a missing saved value into "", so
	 * it is not null after a restore.
	 */
	public String searchText = "";

	@Override
	public boolean shouldReloadCollection() {
		return true;
	}

	@Override
	public void applyModuleAvailability(BaseFragmentActivity.MODULE_AVAILABLE paramMODULE_AVAILABLE) {
		super.applyModuleAvailability(paramMODULE_AVAILABLE);
		if (paramMODULE_AVAILABLE == BaseFragmentActivity.MODULE_AVAILABLE.NONE) {
			checkConsent();
		}
	}

	@Override
	public void toggleSearchFilter() {
		super.toggleSearchFilter();
	}

	@Override
	public void onToolbarSearch(String searchQuery, ViewHeaderToolbar.TOOLBAR_SEARCH_TYPE searchType) {
		if (pagerAdapter != null) {
			pagerAdapter.setSearchQuery(searchQuery);
			if (searchType != null && searchType == ViewHeaderToolbar.TOOLBAR_SEARCH_TYPE.DOWNLOADED) {
				pagerAdapter.setFilterMode(1);
			} else {
				pagerAdapter.setFilterMode(0);
			}
		}
	}

	@Override
	public void onToolbarQuaternaryAction() {
	}

	@Override
	public void openCollectionSelector() {
		setScreenName("Collection Selector");
		setScreenName("Collection Selector");
	}

	/**
	 * Records the screen name the selector reports to analytics as the current screen.
	 */
	public void setScreenName(String screenName) {
		AnalyticsTracker.currentScreen = screenName;
	}

	/**
	 * Called once a download tapped in the list has written its files and loaded: the collection
	 * opens as if its row had been tapped.
	 */
	public void onCollectionDownloaded(c_2 paramJsonObject) {
		openCollection(paramJsonObject);
	}

	/**
	 * Only the passport login has a consent step; any other login type just hides the loader. The
	 * callback always hides the loader, and only CONSENT_STATUS_MISSING opens ConsentActivity with
	 * request code 9996. A user who is not logged in gets UNKNOWN, so only the loader is hidden.
	 */
	public final void checkConsent() {
		if (LoginFactory.getInstance().loginType != LoginFactory.LoginType.LoginPassport) {
			hideCollectionLoader(); return;
		}
		PaniniPassport gigya=PaniniPassport.getInstance(AppHelper.appContext);
		PaniniPassport.ConsentCallback callback=new PaniniPassport.ConsentCallback() {
			@Override
			public void onConsentStatus(PaniniPassport.ConsentStatus status) {
				CollectionSelector.this.hideCollectionLoader();
				if (status == PaniniPassport.ConsentStatus.CONSENT_STATUS_MISSING) {
					Intent intent=new Intent(AppHelper.appContext, ConsentActivity.class);
					CollectionSelector.this.startActivityForResult(intent, 9996);
				}
			}
		};
		if (!gigya.isLoggedIn()) {
			callback.onConsentStatus(PaniniPassport.ConsentStatus.CONSENT_STATUS_UNKNOWN); return;
		}
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences prefs=gigya.context.getSharedPreferences("ConsentStatus", 0);
		String consentGroupKey="gdpr_consent_requested_";
		String paniniPassportEmail=null;
		String str1=gigya.user.email.toLowerCase();
		// the consent flag is stored per user under the MD5 hash of the e-mail
		if (!TextUtils.isEmpty(str1))
			try {
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.update(str1.getBytes(), 0, str1.length());
				// BigInteger drops leading zeros, so a digest whose first byte is 0x0a gives a hex
				// string that starts with "a" and has fewer than 32 characters.
				paniniPassportEmail = (new BigInteger(1, md5.digest())).toString(16);
			} catch (NoSuchAlgorithmException e) {}
		String str=consentGroupKey+paniniPassportEmail.toLowerCase();
		// A stored true skips the network and reports ACCEPTED; a missing or false flag asks the
		// server through fetchOptIn. ConsentCheckHandler receives the preferences and key along
		// with the callback.
		Boolean aapreferences=Boolean.valueOf(prefs.getBoolean(str, false));
		if (!aapreferences.booleanValue()) {
			gigya.fetchOptIn(gigya.user, new ConsentCheckHandler(gigya, prefs, str, callback));
		} else {
			callback.onConsentStatus(PaniniPassport.ConsentStatus.CONSENT_STATUS_ACCEPTED);
		}
	}

	/**
	 * The country and language are read when the call is made, so a later change of locale does
	 * not affect a load that is already running. On success, the collection is kept in
	 * MyApplication and the row's JSON is passed as the string extra "collectionInfo" to
	 * CollectionActivity, with request code 4440. On failure, only the loader is hidden.
	 */
	public void openCollection(c_2 paramJsonObject) {
		showCollectionLoader();

		String countryCode = Countries.getInstance().selectedCountry;
		String langCode = LanguageManager.getInstance().currentLanguage;
		Collection.Callback callback = new Collection.Callback() {
			@Override
			public void onResult(Collection collection) {
				if (collection != null) {
					AnalyticsTracker.extraParams.put("dimensionCollection", collection.getCollectionIdValue());
					String currentScreen = AnalyticsTracker.currentScreen;
					AnalyticsTracker.trackCustomEvent("album", "open", collection.getCollectionIdValue(), 0L, "Collection Selector");
					AnalyticsTracker.trackEvent("album", "open", collection.getCollectionIdValue());

					MyApplication app = (MyApplication) CollectionSelector.this.getApplication();
					if (app != null) {
						app.collection = collection;
					}

					Intent intent = new Intent(CollectionSelector.this, CollectionActivity.class);
					intent.putExtra("collectionInfo", paramJsonObject.toString());
					CollectionSelector.this.startActivityForResult(intent, 4440);
				} else {
					System.out.println("BOB: NO HOPE");
					// runOnUiThread moves the loader change onto the UI thread, in case the
					// callback arrives on the thread started below.
					CollectionSelector.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CollectionSelector.this.hideCollectionLoader();
						}
					});
				}
			}
		};

		// The load runs on its own thread, so the UI thread is not blocked while the collection is
		// fetched.
		Runnable loadTask = new CollectionLoadTask(paramJsonObject, countryCode, langCode, callback);
		new Thread(loadTask).start();
	}

	@Override
	public void invalidateOptionsMenu() {
		// Errors while refreshing the side menu, for example before the drawer exists, are only
		// logged, so the menu is still invalidated.
		try {
			navigationDrawer.refreshSideMenu();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.invalidateOptionsMenu();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Checked independently of SWITCH_TAB_RESULT: 8881 finishes this screen and hands the same code to its
		// own caller.
		if (resultCode == 8881) {
			resultFinished = true;
			setResult(8881);
			finish();
		}
		// SWITCH_TAB_RESULT navigates only when the result carries an "action" extra.
		if (resultCode == CollectionActivity.SWITCH_TAB_RESULT && data != null) {
			String url = data.getStringExtra("action");
			if (url != null) {
				navigateTo(url);
			}
		}
		// Both checks above can match, and the superclass always receives the result afterwards.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared before the layout is inflated.
		active = false;

		setContentView(R.layout.activity_collection_selector);
		MyApplication app = (MyApplication) getApplication();
		if (app != null) {
			// Drops any collection left from an earlier opening, so nothing stays attached while
			// the list is shown.
			app.collection = null;
		}
		if (firstLaunch) {
			firstLaunch = false;
		}
		if (savedInstanceState != null) {
			ArrayList<String> tmpCollectionList = savedInstanceState.getStringArrayList("collection_list");
			if (tmpCollectionList != null) {
				ArrayList<c_2> tmpList = new ArrayList<>();
				for (String stringifiedCollection : tmpCollectionList) {
					try {
						// An entry that fails to parse is logged and skipped, so the restored list
						// can be shorter than the saved one.
						tmpList.add(new c_2(stringifiedCollection));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				collectionList = tmpList;
			}
			currentFilter = savedInstanceState.getInt("mCurrentFilter", 0);

			searchText = savedInstanceState.getString("mCurrentSearchText");
			if (searchText == null) {
				searchText = "";
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu paramMenu) {
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
		int i = paramMenuItem.getItemId();
		// The settings item is consumed without any action.
		if (i == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(paramMenuItem);
	}

	@Override
	public void onPause() {
		String str = MyApplication.logTag;
		super.onPause();
	}

	@Override
	public NavigationDrawerFragment getNavigationDrawer() {
		return this.navigationDrawer;
	}

	@Override
	public void updateToolbar() {
		// Shows the hamburger instead of a back button, and turns on the title search, share,
		// search and subsearch controls.
		if (this.toolbar != null) {
			this.toolbar.setTitleSearchVisible(true);
			this.toolbar.setTitle("label.collection.selector.label.title");
			this.toolbar.setBackButtonVisible(false);
			this.toolbar.setHamburgerButtonVisible(true);
			this.toolbar.setShareButtonVisible(true);
			this.toolbar.setSearchButtonVisible(true);
			this.toolbar.setSubsearchVisible(true);
		}
	}

	@Override
	public void onResume() {
		// Clears the opened collection on every resume, including a return from
		// CollectionActivity.
		super.onResume();
		MyApplication myApplication = (MyApplication)getApplication();
		if (myApplication != null)
			myApplication.collection = null;
		// A screen that is finishing because of result 8881 skips the reload.
		if (this.resultFinished)
			return;
		AppHelper.currentActivity = this;

		AnalyticsTracker.extraParams.put("dimensionCollection", "none");

		AnalyticsTracker.trackScreen(CollectionSelector.this, "Collection Selector");

		// Stays visible until a step of the chain hides it, either an error dialog or checkConsent
		// at the end of populate.
		showCollectionLoader();

		String optionsDomain = DomainConfig.getInstance().getDomain("options");
		String countryLanguage = LanguageManager.getInstance().currentLanguage;
		String countryCode = Countries.getInstance().selectedCountry;
		// The same activity is passed twice; the callback uses one reference for the loader and
		// finish, and the other for dialogs and the cached list.
		ConfigLoadCallback configCallback = new ConfigLoadCallback(CollectionSelector.this, CollectionSelector.this);
		RemoteConfigHandler callback = new RemoteConfigHandler(countryLanguage, countryCode, configCallback);

		// Every resume fetches the options again, which restarts the whole chain, even when
		// collectionList is already known.
		new PerRequestContextHttpClient().get(null, optionsDomain, null, callback);
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		// The list is saved only when it exists, so after recreation collectionList stays null and
		// the collections are fetched again. Each entry is stored as its string form and parsed
		// back in onCreate.
		if (collectionList != null) {
			ArrayList<String> tmpCollectionList = null;
			if (collectionList != null) {
				tmpCollectionList = new ArrayList<>();
				for (c_2 collectionJson : collectionList) {
					tmpCollectionList.add(collectionJson.toString());
				}
			} else {
				tmpCollectionList = new ArrayList<>();
			}
			state.putStringArrayList("collection_list", tmpCollectionList);
		}
		state.putInt("mCurrentFilter", currentFilter);
		state.putString("mCurrentSearchText", searchText);
		super.onSaveInstanceState(state);
	}

	@Override
	public FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[] getFloatingButtonTypes() {
		// syncCartSession runs on both paths. With stored orders, the buttons are profile, search
		// and order history; without them, only profile.
		if (loadOrdersFromPreferences()) {
			syncCartSession();
			return new FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[] { FloatingButtons.FLOATING_BUTTON_EVENT_TYPE.PROFILE, FloatingButtons.FLOATING_BUTTON_EVENT_TYPE.SEARCH, FloatingButtons.FLOATING_BUTTON_EVENT_TYPE.ORDERS_HISTORY };
		} else {
			syncCartSession();
			return new FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[] { FloatingButtons.FLOATING_BUTTON_EVENT_TYPE.PROFILE };
		}
	}

	/**
	 * Static so that the load callbacks can finish on whichever selector they carry. It replaces
	 * the adapter each time it runs, keeping the current filter and search text.
	 */
	public static void populate(CollectionSelector activity, ArrayList<c_2> collectionList) {
		activity.collectionList = collectionList;

		activity.listView = (ListView) activity.findViewById(R.id.collector_selector_list);

		CollectionPagerAdapter adapter = new CollectionPagerAdapter(collectionList, activity);
		activity.pagerAdapter = adapter;
		adapter.setFilterMode(activity.currentFilter);
		adapter.setSearchQuery(activity.searchText);
		activity.listView.setAdapter(adapter);

		activity.navigationDrawer.buildSideMenu();
		activity.navigationDrawer.refreshSideMenu();

		String countryLanguage = LanguageManager.getInstance().currentLanguage;
		String countryCode = Countries.getInstance().selectedCountry;

		StoreAvailabilityCache.getInstance().hasUnusedAppCode(countryCode, countryLanguage);
		StoreAvailabilityCache.getInstance().hasOnlineAppCode(countryCode, countryLanguage);
		Boolean hasStoreOnline = StoreAvailabilityCache.getInstance().hasOnlineStore(countryCode, countryLanguage);
		Boolean hasMissingStickersWeb = StoreAvailabilityCache.getInstance().hasMissingStickersWeb(countryCode, countryLanguage);

		HLightTextView missingStickerButton = activity.findViewById(R.id.collection_button_missing_stickers);
		// OR-ing the flag adds the underline and keeps the paint flags already set.
		missingStickerButton.setPaintFlags(missingStickerButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		HLightTextView storeOnlineButton = activity.findViewById(R.id.collection_button_store_online);
		storeOnlineButton.setPaintFlags(storeOnlineButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		// The container is shown if either feature is on and hidden only when both are off; for
		// example, web stickers on and store off gives a visible container with only the stickers
		// button.
		if (hasMissingStickersWeb) {
			activity.findViewById(R.id.collector_buttons_container).setVisibility(View.VISIBLE);
			missingStickerButton.setVisibility(View.VISIBLE);
			missingStickerButton.setOnClickListener(new FirstActionClickListener(activity, hasMissingStickersWeb, countryCode, countryLanguage, false));
		} else {
			missingStickerButton.setVisibility(View.GONE);
		}

		if (hasStoreOnline) {
			activity.findViewById(R.id.collector_buttons_container).setVisibility(View.VISIBLE);
			storeOnlineButton.setVisibility(View.VISIBLE);
			storeOnlineButton.setOnClickListener(new SecondActionClickListener(activity, hasStoreOnline, countryCode, countryLanguage, false));
		} else {
			storeOnlineButton.setVisibility(View.GONE);
		}

		if (!hasMissingStickersWeb && !hasStoreOnline) {
			activity.findViewById(R.id.collector_buttons_container).setVisibility(View.GONE);
		}

		NavigationDrawerFragment drawer = activity.navigationDrawer;
		// The drawer opens by itself only on a fresh, non-restored start, and only for a user who
		// has not yet learned it is there.
		if (!drawer.restored && !drawer.drawerLearned) {
			drawer.drawerLayout.openDrawer(drawer.drawerView, true);
		}

		// The start-up module waits for the login type the stores set, and is shown only once.
		if (!TextUtils.isEmpty(activity.startupModule)) {

			String str = activity.startupModule;
			// Cleared before the check, so later populate runs, such as those started by each
			// onResume, open nothing; values other than the two below are cleared without effect.
			activity.startupModule = "";
			if (str.equals("LOAD_MODULE_LOGIN_AT_START_UP")) {
				activity.showLoginScreen();
			} else if (str.equals("LOAD_MODULE_REGISTER_AT_START_UP")) {
				activity.showRegistrationScreen();
			}
		}

		// Runs last because it also hides the loader that onResume showed.
		activity.checkConsent();
	}
}
