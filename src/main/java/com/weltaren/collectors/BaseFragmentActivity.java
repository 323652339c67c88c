/*
 * An abstract base activity for the app's screens. It connects a shared header toolbar, an
 * optional navigation drawer and an optional floating button menu to local broadcasts, and it
 * routes "open.*" screen names to fragments, URLs or other activities. setContentView finds the
 * toolbar, drawer and floating buttons, so subclasses must call it before using them. onResume
 * registers the three receivers and onPause unregisters them, so events arrive only between those
 * two calls. navigateTo is the central dispatcher: store routes read the selected country and
 * current language and ask StoreAvailabilityCache, while checklist and badges become fragments
 * added on a back stack entry that onBackPressed treats as finish-on-back.
 */
package com.weltaren.collectors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gigya.android.sdk.Gigya;
import com.gigya.android.sdk.GigyaPluginCallback;
import com.gigya.android.sdk.account.models.GigyaAccount;
import com.google.gson.Gson;
import com.weltaren.collectors.cart.CartActivity;
import com.weltaren.collectors.collection.NavigationDrawerFragment;
import com.weltaren.collectors.collection.promocode.PromoCodeActivity;
import com.weltaren.collectors.countrySelection.SettingsActivity;
import com.weltaren.collectors.information.InformationActivity;
import com.weltaren.collectors.loginsystem.LoginFactory;
import com.weltaren.collectors.loginsystem.panini_passport.profile.PassportProfileActivity;
import com.weltaren.collectors.mediascanner.MediaScannerActivity;
import com.weltaren.collectors.missingStickers.PurchaseProcess.Order;
import com.weltaren.collectors.missingStickers.TransactionHistory.MSTransactionHistory;
import com.weltaren.collectors.muretto.GameMurettoActivity;
import com.weltaren.collectors.ranking.RankingActivity;
import com.weltaren.collectors.storeOnline.StoreOnlineProductListActivity;
import com.weltaren.common.FloatingButtons;
import com.weltaren.common.ViewHeaderToolbar;
import com.weltaren.common.data.Collection;

import app.country.Countries;
import app.stores.StoreAvailabilityCache;
import auth.AuthService;
import auth.gigya.GigyaAuthService;
import auth.passport.login.PassportLoginFragment;
import app.passport.registration.RegistrationFragment2;
import app.badges.ui.BadgesFragment;
import app.checklist.ChecklistFragment;

import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;
import app.i18n.LanguageManager;
import app.push.PushNotificationDialog;

import it.norrelin.common.push.PaniniPushNotification;

import m.a.a;
import m.a.c_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

/**
 * Subclasses supply three hooks. getFloatingButtonTypes is read in onResume to enable menu
 * entries. shouldReloadCollection decides whether onResume reloads the application's collection.
 * updateToolbar is called from setContentView, from every onResume and from
 * applyModuleAvailability.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    public static final String TAG = BaseFragmentActivity.class.getSimpleName();

    /**
     * Set by setContentView from R.id.headerToolbar and null before that. applyModuleAvailability
     * dereferences it without a check, so it must already be set when that method is called.
     */
    public ViewHeaderToolbar toolbar;
    /**
     * Set by setContentView as the fragment with id R.id.navigation_drawer. It stays null on
     * layouts without a drawer, which is why most uses check it first.
     */
    public NavigationDrawerFragment navigationDrawer;
    /**
     * Null on layouts without R.id.floating_button; hasFloatingButtons records whether it was
     * found.
     */
    public FloatingButtons floatingButtons;
    /**
     * Created on the first push notification shown here and reused for every later one.
     */
    public PushNotificationDialog notificationDialog;
    /**
     * Filled by loadOrdersFromPreferences; it may be left null or empty when nothing is stored.
     */
    public List<Order> orders;
    /**
     * Holds the last name passed to navigateTo, so a repeated "open.badges" or plain
     * "open.checklist" request can be ignored.
     */
    public String currentScreen = null;
    /**
     * Filter index used when navigateTo receives plain "open.checklist". The suffixed names set
     * their own index instead: all is 0, got is 1, missing is 2 and swap is 3.
     */
    public int checklistFilter = 0;
    /**
     * Passed unchanged to ChecklistFragment as currentSectionFilter; subSectionFilter travels the
     * same way as currentSubSectionFilter.
     */
    public String sectionFilter = "*all*";
    public String subSectionFilter = "*all*";
    public boolean active = true;
    /**
     * When true, onBackPressed finishes the activity instead of unwinding the fragment back stack.
     * This happens only after the drawer, the search field and the floating menu have been closed.
     */
    public boolean finishOnBack = false;
    /**
     * Copied from the LOAD_MODULE_AT_START_UP extra in onCreate; it keeps the empty default when
     * that extra is absent.
     */
    public String startupModule = "";
    /**
     * Set together with floatingButtons in setContentView, so true implies that floatingButtons is
     * non-null. onBackPressed, onResume and applyModuleAvailability rely on this before touching
     * the menu.
     */
    public boolean hasFloatingButtons = false;

    public MODULE_AVAILABLE moduleAvailable = MODULE_AVAILABLE.NONE;

    /**
     * Values passed to applyModuleAvailability. LOGIN and REGISTRATION show a back button,
     * REGISTRATION_COMPLETE hides it, and every other value restores the normal toolbar.
     */
    public enum MODULE_AVAILABLE {
        NONE,
        LOGIN,
        REGISTRATION,
        REGISTRATION_COMPLETE,
        COLLECTION_SELECTION,
    }

    // region Abstract methods
    public abstract FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[] getFloatingButtonTypes();
    /**
     * Checked on every onResume; true makes the application's collection reload and hides ads.
     */
    public abstract boolean shouldReloadCollection();
    /**
     * Must be able to run before the subclass finishes its own setup, because setContentView calls
     * it as soon as a toolbar is found.
     */
    public abstract void updateToolbar();

    // region Action methods
    public void onToolbarSecondaryAction() {

    }

    /**
     * Default no-op; toolbarReceiver calls it for the MURETTO_HIGHTSCORE event.
     */
    public void onToolbarTertiaryAction() {

    }

    /**
     * Default no-op; toolbarReceiver calls it for the INFO event.
     */
    public void onToolbarQuaternaryAction() {

    }

    /**
     * Default no-op. toolbarReceiver calls it for SEARCH_CHANGES with the keyword and search type
     * read from the broadcast intent.
     */
    public void onToolbarSearch(String text, ViewHeaderToolbar.TOOLBAR_SEARCH_TYPE tag) {

    }

    /**
     * The toolbar CART event goes through this overridable hook, while openCart itself is final
     * and cannot be changed by subclasses.
     */
    public void goToCart() {
         openCart();
    }

    /**
     * LOGIN and REGISTRATION differ from REGISTRATION_COMPLETE only in the back button: all three
     * hide search, share, title search and the floating buttons. Any other value, NONE and
     * COLLECTION_SELECTION included, re-enables title search and lets updateToolbar restore the
     * remaining buttons. It also shows the floating menu when the layout has one.
     */
    public void applyModuleAvailability(MODULE_AVAILABLE module) {

        if (module == MODULE_AVAILABLE.LOGIN || module == MODULE_AVAILABLE.REGISTRATION) {

            toolbar.setBackButtonVisible(true);
            toolbar.setSearchButtonVisible(false);
            toolbar.setShareButtonVisible(false);
            toolbar.setTitleSearchVisible(false);

            if (floatingButtons != null) {
                floatingButtons.setVisibility(View.GONE);
            }

        } else if (module == MODULE_AVAILABLE.REGISTRATION_COMPLETE) {

            toolbar.setBackButtonVisible(false);
            toolbar.setSearchButtonVisible(false);
            toolbar.setShareButtonVisible(false);
            toolbar.setTitleSearchVisible(false);

            if (floatingButtons != null) {
                floatingButtons.setVisibility(View.GONE);
            }

        } else {

            toolbar.setTitleSearchVisible(true);
            // The other button states are left to the subclass, which knows which actions its
            // screen offers.
            updateToolbar();

            if (hasFloatingButtons) {
                floatingButtons.setVisibility(View.VISIBLE);
            }
        }
    }
    // endregion

    // region BroadCastReceivers
    public BroadcastReceiver toolbarReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {

            // Toolbar events are only handled while the flag is cleared
            if (active) {
                return;
            }

            // The event type arrives as a serializable extra. SEARCH_CHANGES is handled apart from
            // the switch because it carries the keyword and search type extras as well.
            ViewHeaderToolbar.TOOLBAR_EVENT_TYPE event = (ViewHeaderToolbar.TOOLBAR_EVENT_TYPE) intent.getSerializableExtra("TOOLBAR_EVENT_TYPE_TAG");

            if (event == ViewHeaderToolbar.TOOLBAR_EVENT_TYPE.SEARCH_CHANGES) {

                String keyword = intent.getStringExtra("TOOLBAR_SEARCH_CONTENT_TAG");
                ViewHeaderToolbar.TOOLBAR_SEARCH_TYPE searchType = (ViewHeaderToolbar.TOOLBAR_SEARCH_TYPE) intent.getSerializableExtra("TOOLBAR_SEARCH_TYPE_TAG");
                onToolbarSearch(keyword, searchType);
                return;
            }

            // Events not listed are ignored.
            switch (event) {
                case BACK:

                    // Closing an open drawer takes priority over leaving the screen. onBackPressed
                    // checks the drawer first as well.
                    if (navigationDrawer != null && navigationDrawer.isDrawerOpen()) {

                        navigationDrawer.closeDrawer();
                    } else {
                        onBackPressed();
                    }
                    break;
                case HAMBURGER:
                    if (navigationDrawer != null) {
                        navigationDrawer.toggleDrawer();
                    }
                    break;
                case SHARE:
                    // SHARE maps to openCollectionSelector, which shares the generic message
                    // tagged "Collection Selector" for analytics.
                    openCollectionSelector();
                    break;
                case SEARCH:
                    // The toolbar SEARCH button goes to the secondary action hook; typed search
                    // text arrives separately as SEARCH_CHANGES.
                    onToolbarSecondaryAction();
                    break;
                case CART:
                    goToCart();
                    break;
                case MURETTO_HIGHTSCORE:
                    onToolbarTertiaryAction();
                    break;
                case INFO:
                    onToolbarQuaternaryAction();
                    break;
            }
        }
    };

    /**
     * Handles floating menu taps broadcast on FLOATING_BUTTON_EVENT_INTENT_FILTER, with the tapped
     * type in FLOATING_BUTTON_EVENT_TYPE_TAG.
     */
    public BroadcastReceiver floatingButtonReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {

            FloatingButtons.FLOATING_BUTTON_EVENT_TYPE event = (FloatingButtons.FLOATING_BUTTON_EVENT_TYPE) intent.getSerializableExtra("FLOATING_BUTTON_EVENT_TYPE_TAG");

            // MAIN does nothing.
            switch (event) {

                case PROFILE:
                    openProfile();
                    break;
                case SEARCH:
                    // The floating SEARCH entry toggles the toolbar filter instead of opening a
                    // search field.
                    toggleSearchFilter();
                    break;
                case CART:
                    openCart();
                    break;
                case ORDERS_HISTORY:
                    Intent transactionIntent = new Intent(BaseFragmentActivity.this, MSTransactionHistory.class);
                    startActivityForResult(transactionIntent, 9992);
                    // Unlike the open.transaction_history route of navigateTo, this path also
                    // finishes the current activity right after starting the history screen with
                    // request code 9992.
                    finish();
                    break;
            }
        }
    };

    /**
     * A two-state toggle: ALL becomes DOWNLOADED, and any other type, DOWNLOADED included, becomes
     * ALL. Nothing happens without a toolbar.
     */
    public void toggleSearchFilter() {
        if (toolbar != null) {
            if (toolbar.getCurrentFilterType() == ViewHeaderToolbar.TOOLBAR_SEARCH_TYPE.ALL) {
                toolbar.setCurrentFilterType(ViewHeaderToolbar.TOOLBAR_SEARCH_TYPE.DOWNLOADED);
            } else {
                toolbar.setCurrentFilterType(ViewHeaderToolbar.TOOLBAR_SEARCH_TYPE.ALL);
            }
        }
    }

    public void openCollectionSelector() {

        shareCollection("Collection Selector");
    }

    /**
     * Receives PUSH_NOTIFICATION_EVENT broadcasts. A dialog is shown only when the intent has
     * extras and PUSH_NOTIFICATION_MESSAGE holds a notification object.
     */
    public class PushNotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && intent.getExtras() != null) {

                PaniniPushNotification notification = (PaniniPushNotification) intent.getSerializableExtra("PUSH_NOTIFICATION_MESSAGE");

                if (notification != null) {

                    showPushNotificationDialog(notification);
                }
            }
        }
    }

    public PushNotificationReceiver pushReceiver = new PushNotificationReceiver();

    public void showPushNotificationDialog(PaniniPushNotification notification) {

        // Instances of MainActivity skip this entirely, so nothing is tracked, shown or cleared
        // there.
        if (!(this instanceof MainActivity)) {

            // track
            AnalyticsTracker.trackScreen(this, "PushNotificationDialog");
            AnalyticsTracker.trackCustomEvent("notification", "show", notification.getNotificationId(), 0L, "PushNotificationDialog");
            AnalyticsTracker.trackEvent("notification", "show", notification.getNotificationId());

            if (notificationDialog == null) {
                notificationDialog = new PushNotificationDialog(this);
            }

            // A dialog that is already visible is dismissed so the new notification replaces the
            // old one, using the same dialog object.
            if (notificationDialog.isShowing()) {
                notificationDialog.dismiss();
            }

            // The notification is stored on the dialog before show, and bindNotification reads it
            // back from that field.
            notificationDialog.notification = notification;
            notificationDialog.show();
            notificationDialog.bindNotification(notificationDialog.notification);
            // Once shown, the stored pending notification is cleared by writing null.
            savePendingPushNotification(null);
        }
    }

    /**
     * Serializes the notification to JSON with Gson and stores it under PUSH_NOTIFICATION_MESSAGE
     * in the default shared preferences. Passing null stores a null string, which removes the key.
     */
    public void savePendingPushNotification(PaniniPushNotification notification) {

        try {

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

            Gson jsonParser = new Gson();
            String saveString = null;
            if (notification != null) {

                saveString = jsonParser.toJson(notification);
            }

            // commit writes synchronously, so the stored value has changed by the time this
            // returns. Any exception from serialization or the write is swallowed below.
            sp.edit().putString("PUSH_NOTIFICATION_MESSAGE", saveString).commit();

        } catch (Exception e) {

            e.getLocalizedMessage();
        }
    }
    // endregion

    public void shareCollection(String button_name) {

        try {

            // Tracking sits inside its own try, so an analytics failure does not stop the share
            // sheet that follows.
            AnalyticsTracker.trackCustomEvent(
                    "social",
                    "share",
                    "collection",
                    0L, button_name);

            // The event is sent once with no label and, when a collection is loaded, a second time
            // labelled with its id.
            AnalyticsTracker.trackEvent("social", "collection", null);

            Collection collection = ((MyApplication)getApplication()).collection;
            if (collection != null) {
                AnalyticsTracker.trackEvent("social", "collection", collection.getCollectionIdValue());
            }

        } catch (Exception e) { e.getLocalizedMessage(); }

        // The shared text is always the translated generic message; the collection is used only
        // for tracking.
        String message = LanguageManager.getInstance().translate("share.message.generic");
        AppHelper.shareContent(this, message, null);
    }

    /**
     * Queries StoreAvailabilityCache for the current country and language, then asks it to update
     * the app code. Exceptions are swallowed, and the returned value is false whatever happens.
     */
    public boolean syncCartSession() {

        try {

            String countryCode = Countries.getInstance().selectedCountry;
            String languageCode = LanguageManager.getInstance().currentLanguage;
            StoreAvailabilityCache.getInstance().hasUnusedAppCode(countryCode, languageCode);
            StoreAvailabilityCache.getInstance().updateAppCode(countryCode, languageCode);
        } catch (Exception e) {
            // failures are ignored
        }
        return false;
    }

    /**
     * Without an app code for the current country and language, nothing happens. Otherwise
     * CartActivity receives the code as the "appcode" extra, starts with request code 4441, and
     * this activity finishes.
     */
    public final void openCart() {

        String languageCode = LanguageManager.getInstance().currentLanguage;
        String countryCode = Countries.getInstance().selectedCountry;
        String appCode = StoreAvailabilityCache.getInstance().getAppCode(countryCode, languageCode);
        if (appCode != null) {
            Intent intent = new Intent(BaseFragmentActivity.this, CartActivity.class);
            intent.putExtra("appcode", appCode);
            startActivityForResult(intent, 4441);
            finish();
        }
    }

    // region Navigation
    public void navigateTo(String screenName) {

        // Only repeated badges or plain checklist requests are dropped, which keeps the same
        // fragment from being stacked twice. Example: currentScreen "open.checklist" followed by
        // "open.checklist.got" still proceeds.
        if (currentScreen != null && currentScreen.equals(screenName)) {
            if (screenName.equals("open.badges") || screenName.equals("open.checklist")) {
                return;
            }
        }

        // currentScreen is updated before dispatch, even for names that only start an activity or
        // match no branch.
        currentScreen = screenName;
        Fragment fragment = null;
        String tag = "";

        if (screenName.equals("open.badges")) {

            fragment = new BadgesFragment();
            tag = "BadgesFragment";
        }

        // startsWith accepts both plain and suffixed checklist names, and the exact matches below
        // pick the filter. Example: "open.checklist.missing" gives 2, while an unlisted suffix
        // such as "open.checklist.x" keeps checklistFilter.
        if (screenName.startsWith("open.checklist")) {

            fragment = new ChecklistFragment();
            Bundle bundle = new Bundle();

            int id = checklistFilter;

            if (screenName.equals("open.checklist")) {
                id = checklistFilter;
            }

            if (screenName.equals("open.checklist.all")) {
                id = 0;
            }

            if (screenName.equals("open.checklist.got")) {
                id = 1;
            }

            if (screenName.equals("open.checklist.missing")) {
                id = 2;
            }

            if (screenName.equals("open.checklist.swap")) {
                id = 3;
            }

            bundle.putInt("currentFilter", id);
            bundle.putString("currentSectionFilter", sectionFilter);
            bundle.putString("currentSubSectionFilter", subSectionFilter);

            // The current section and sub-section filters travel with the fragment so it opens
            // already filtered.
            fragment.setArguments(bundle);

            tag = "ChecklistFragment";
        }

        // Each activity or URL route returns early, so execution never reaches the fragment
        // transaction at the end.
        if (screenName.equals("open.promocodes")) {

            Intent intent = new Intent(BaseFragmentActivity.this, PromoCodeActivity.class);
            startActivityForResult(intent, 10002);

            return;
        }

        if (screenName.equals("open.buystickers")) {

            String countryCode = Countries.getInstance().selectedCountry;
            String languageCode = LanguageManager.getInstance().currentLanguage;
            StoreAvailabilityCache.getInstance().hasUnusedAppCode(countryCode, languageCode);

            // The buy-stickers URL comes from the loaded collection's data, and nothing opens when
            // no collection is loaded.
            Collection collection = ((MyApplication)getApplication()).collection;
            if (collection != null) {

                String url = collection.collection.optString("buy_stickers_url");
                if (url != null) {

                    AppHelper.openUrl(AppHelper.currentActivity, url);
                }
            }
            return;
        }

        // Normally this finishes the activity to go back to the album list. When a checklist
        // fragment is on the back stack and Collection.isCelomancaActive reports true with dirty
        // metadata, an alert appears instead. Choosing sync keeps the screen open and syncs;
        // choosing cancel finishes.
        if (screenName.equals("open.albums")) {

            Collection collection = ((MyApplication) getApplication()).collection;

            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {

                final ChecklistFragment checklist = (ChecklistFragment) getSupportFragmentManager().findFragmentByTag("ChecklistFragment");

                if (checklist != null && Collection.isCelomancaActive(collection.collection) && collection.hasDirtyMetadata()) {

                    final LanguageManager i18n = LanguageManager.getInstance();
                    AppHelper.showAlert(
                            i18n.translate("alert.generic.info"),
                            i18n.translate("checklist.message.login_to_sync"),
                            i18n.translate("alert.choice.sync"),
                            i18n.translate("alert.generic.cancel"),

                            new Runnable() {
                                @Override
                                public void run() {

                                    // The sync choice does not finish the activity, so the user
                                    // stays on the checklist while it syncs.
                                    checklist.syncChecklist(true, null);
                                }
                            },

                            new Runnable() {
                                @Override
                                public void run() {

                                    BaseFragmentActivity.this.finish();
                                }
                            });
                    return;
                }
            }
            finish();
            return;
        }

        if (screenName.equals("open.settings")) {

            Intent intent = new Intent(BaseFragmentActivity.this, SettingsActivity.class);
            startActivityForResult(intent, 9991);

            return;
        }

        if (screenName.equals("open.ranking")) {

            String countryCode = Countries.getInstance().selectedCountry;
            String languageCode = LanguageManager.getInstance().currentLanguage;
            // Ranking opens only when the cache reports one for this country and language. It
            // starts with request code 4442 and finishes this activity; otherwise the call has no
            // effect.
            boolean hasRanking = StoreAvailabilityCache.getInstance().hasRanking(countryCode, languageCode);

            if (hasRanking) {

                // Open Activity Ranking
                Intent intent = new Intent(this, RankingActivity.class);
                startActivityForResult(intent, 4442);
                finish();
            }

            return;
        }

        if (screenName.equals("open.information")) {

            Intent intent = new Intent(BaseFragmentActivity.this, InformationActivity.class);
            startActivityForResult(intent, 9993);
            return;
        }

        //-------------------- find   MURETTO  GAME  ------------
        if(screenName.equals("open.muretto")){
            openMurettoGame();
            return;
        }
        //-------------------- find missing stickers ------------
        if (screenName.equals("open.missing.stickers")) {

            String countryCode = Countries.getInstance().selectedCountry;
            String languageCode = LanguageManager.getInstance().currentLanguage;
            Boolean hasWebView = StoreAvailabilityCache.getInstance().hasMissingStickersWeb(countryCode, languageCode);

            // With a web page available, its URL opens through AppHelper.currentActivity.
            // Otherwise the cache is only asked about an unused app code and nothing opens.
            if(hasWebView) {

                String uri = StoreAvailabilityCache.getInstance().getMissingStickersUrl(countryCode, languageCode);
                AppHelper.openUrl(AppHelper.currentActivity, uri);

            }else {

                StoreAvailabilityCache.getInstance().hasUnusedAppCode(countryCode, languageCode);
            }


            return;
        }
        //-------------------- open alternative store ------------
        if (screenName.equals("open.alternative.store")) {

            String countryCode = Countries.getInstance().selectedCountry;
            String languageCode = LanguageManager.getInstance().currentLanguage;
            Boolean hasOnlineStore = StoreAvailabilityCache.getInstance().hasOnlineStore(countryCode, languageCode);

            // The online store URL opens only when the cache reports a store for this country and
            // language.
            if (hasOnlineStore) {
                String uri = StoreAvailabilityCache.getInstance().getOnlineStoreUrl(countryCode, languageCode);
                AppHelper.openUrl(AppHelper.currentActivity, uri);
            }

            return;
        }

        //-------------------- Open Shop cart ------------
        if (screenName.equals("open.cart")) {

            openCart();
            return;
        }
        // --------------------- TRANSACTION HISTORY ---------------------
        if (screenName.equals("open.transaction_history")) {

            Intent transactionIntent = new Intent(BaseFragmentActivity.this, MSTransactionHistory.class);
            // This route keeps the current activity alive, unlike the floating button path for the
            // same screen.
            startActivityForResult(transactionIntent, 9992);
            return;
        }
        // ---------------------------------------------------------------

        if (screenName.equals("open.login")) {

            // The login, registration and logout branches do not return. Control falls through the
            // remaining checks to the fragment block, which is skipped because fragment is still
            // null.
            showLoginScreen();
        }
        if (screenName.equals("open.registration")) {

            showRegistrationScreen();
        }
        if (screenName.equals("open.logout")) {

            AuthService loginHandler = LoginFactory.getInstance().getLoginHandler();

            if (loginHandler != null) {
                loginHandler.logout2();
            }
            // The side menu is rebuilt after logout so its entries follow the new login state.
            this.getNavigationDrawer().refreshSideMenu();
        }
        if (screenName.equals("open.profile")) {
            openProfile();
            return;
        }
        // ---------------------------------------------------------------
        try {

            // The rest of the name after "open.store.online." becomes the product id. Example:
            // "open.store.online.42" passes "42" as PRODUCT_ID_TAG, and the activity finishes
            // afterwards.
            if (screenName.startsWith("open.store.online.")) {

                String pathId = screenName.replace("open.store.online.", "");

                Intent intent = new Intent(BaseFragmentActivity.this, StoreOnlineProductListActivity.class);
                intent.putExtra("PRODUCT_ID_TAG", pathId);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {

            e.getLocalizedMessage();
        }
        // ----------------------------------------------------------------

        if (fragment != null) {

            FragmentManager fragmentManager = getSupportFragmentManager();

            // Remove existing
            if (tag.equals("ChecklistFragment")) {

                Fragment badges_fragment = fragmentManager.findFragmentByTag("BadgesFragment");

                if (badges_fragment != null) {
                    BackStackRecord transaction = new BackStackRecord(fragmentManager);
                    transaction.remove(badges_fragment);
                    transaction.commit();
                }
            }
            if (tag.equals("BadgesFragment")) {

                Fragment checklist_fragment = fragmentManager.findFragmentByTag("ChecklistFragment");

                if (checklist_fragment != null) {
                    BackStackRecord transaction = new BackStackRecord(fragmentManager);
                    transaction.remove(checklist_fragment);
                    transaction.commit();
                }
            }

            BackStackRecord transaction = new BackStackRecord(fragmentManager);
            // The fragment is added under its tag so findFragmentByTag can find it later, as
            // open.albums and the removals above do.
            transaction.doAddOp(R.id.fragment_container, fragment, tag, 1);
            String backStateName = "login_frgment";
            // Naming the entry "login_frgment" makes onBackPressed finish the activity when this
            // entry is on top, rather than only popping the fragment.
            transaction.addToBackStack(backStateName);
            // commitAllowingStateLoss lets navigation happen after the state has been saved, at
            // the cost that the change may be lost if the activity is recreated.
            transaction.commitAllowingStateLoss();
        }
    }

    //---------------- Open Muretto GAME  ------------------------------
    public void openMurettoGame(){
        // Builds the JSON config for GameMurettoActivity: collection id, title and cover, a scan
        // threshold, and the scanned owned stickers. Without a loaded collection nothing is
        // started.
        Collection collection = ((MyApplication)getApplication()).collection;
        if (collection != null) {
            // The threshold defaults to 10. Only a muretto_game object in a collection that has an
            // id can override it, through stickers_threshold. Example: no muretto_game gives 10.
            int scanThreshold = 10;
            if (collection.collection != null && Collection.hasId(collection.collection)) {
                c_2 murettoGame = collection.collection.optJsonObject("muretto_game");
                if (murettoGame != null) {
                    scanThreshold = murettoGame.optInt("stickers_threshold", 10);
                }
            }
            long pastiDisponibili = scanThreshold;
            a stickerIdArray = new a();
            // Only owned stickers whose metadata marks them scanned enter the list; a sticker
            // without metadata counts as not scanned.
            for (c_2 sticker : collection.owned) {

                boolean scanned = false;
                Collection.Metadata metadata = collection.getMetadata(sticker);
                if (metadata != null) {
                    scanned = metadata.scanned;
                }

                if (scanned) {

                    String stickerURL = Collection.getMarker(sticker);
                    String stickerName = Collection.getStickerKey(sticker);
                    c_2 jso = new c_2();
                    try {

                        jso.put("stickerName", stickerName);
                        jso.put("stickerURL", stickerURL);

                        // Each entry pairs the sticker key with its marker URL. A JSONException
                        // drops only that sticker.
                        stickerIdArray.values.add(jso);

                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }
            }
            c_2 jso = new c_2();
            try {
                String cover = collection.collection.optString("cover");
                jso.put("collectionId", collection.getCollectionIdValue());
                jso.put("collectionName", collection.getTitle());
                jso.put("collectionCoverImage", cover);
                jso.put("scanThreshold", pastiDisponibili);
                jso.put("stickerList", stickerIdArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The whole config travels as the single string extra MURETTO_GAME_CONFIG, with three
            // analytics dimensions alongside; the request code is 9994.
            String jsonString = jso.toString();
            Intent intent = new Intent(this, GameMurettoActivity.class);
            intent.putExtra("MURETTO_GAME_CONFIG", jsonString);
            intent.putExtra("dimensionCollection", AnalyticsTracker.getExtraParam("dimensionCollection"));
            intent.putExtra("dimensionMarket", AnalyticsTracker.getExtraParam("dimensionMarket"));
            intent.putExtra("dimensionLanguage", AnalyticsTracker.getExtraParam("dimensionLanguage"));
            startActivityForResult(intent, 9994);
        }
    }

    /**
     * Builds mediaDict for MediaScannerActivity. Each catchoomIndex key maps to the description of
     * a sticker whose scan target has a "media" object, and the entries of the collection's
     * media_scanner.additional_content are added after that. Because later puts overwrite, an
     * additional_content key replaces an index entry with the same key. Within one index key, the
     * last sticker with media wins.
     */
    public void openMediaScanner() {

        c_2 jso = new c_2();
        Collection collection = ((MyApplication)getApplication()).collection;
        if (collection != null) {
            for (Map.Entry<String, ArrayList<c_2>> entry : collection.catchoomIndex.entrySet()) {
                for (c_2 sticker : entry.getValue()) {
                    c_2 scanTarget = Collection.getNorrelin(sticker);
                    if (scanTarget != null) {
                        try {
                            c_2 desc = collection.parseDescription(scanTarget);
                            if (desc != null) {
                                c_2 metas = collection.parseDescription(scanTarget);
                                c_2 jsoMedia = null;
                                if (metas != null) {
                                    try {
                                        // A description without a "media" object, or one where
                                        // reading it throws, leaves jsoMedia null, so that sticker
                                        // is skipped.
                                        jsoMedia = metas.getJsonObject("media");
                                    } catch (JSONException e) {
                                        jsoMedia = null;
                                    }
                                }
                                if (jsoMedia != null) {
                                    jso.put(entry.getKey(), desc);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            c_2 mediaScanner = null;
            if (collection.collection != null && Collection.hasId(collection.collection)) {
                mediaScanner = collection.collection.optJsonObject("media_scanner");
                if (mediaScanner != null) {
                    mediaScanner = mediaScanner.optJsonObject("additional_content");
                }
            }
            if (mediaScanner != null) {
                Iterator<String> keys = mediaScanner.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    c_2 desc = mediaScanner.optJsonObject(key);
                    if (desc != null) {
                        try {
                            jso.put(key, desc);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            c_2 jsonObject = new c_2();
            try {
                String cover = collection.collection.optString("cover");
                jsonObject.put("collectionId", collection.getCollectionIdValue());
                jsonObject.put("collectionName", collection.getTitle());
                jsonObject.put("collectionCoverImage", cover);
                jsonObject.put("mediaDict", jso);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sent as the single string extra SCANNER_GAME_CONFIG with the same analytics
            // dimensions; the request code is 9999.
            String jsonString = jsonObject.toString();
            Intent intent = new Intent(this, MediaScannerActivity.class);
            intent.putExtra("SCANNER_GAME_CONFIG", jsonString);
            intent.putExtra("dimensionCollection", AnalyticsTracker.getExtraParam("dimensionCollection"));
            intent.putExtra("dimensionMarket", AnalyticsTracker.getExtraParam("dimensionMarket"));
            intent.putExtra("dimensionLanguage", AnalyticsTracker.getExtraParam("dimensionLanguage"));
            startActivityForResult(intent, 9999);
        }
    }

    public NavigationDrawerFragment getNavigationDrawer() {
        return this.navigationDrawer;
    }
    // endregion

    // region Open Screen Methods
    public final void openProfile() {

        // When logged in, the profile screen is tracked and then opened for each matching login
        // type. For a Gigya login, the screen set named by GigyaAuthService's lastError is shown
        // with the current language. For a Passport login, the profile activity starts with
        // request code 9995. When not logged in, the login screen is shown instead.
        AuthService loginHandler = LoginFactory.getInstance().getLoginHandler();

        if (loginHandler != null && loginHandler.isLoggedIn()) {
            AnalyticsTracker.trackScreen(this, "MyProfile");

            // The two login types are checked with separate if statements, not else-if; only the
            // factory's loginType decides which branch runs.
            if (LoginFactory.getInstance().loginType == LoginFactory.LoginType.LoginGigya) {

                String target = GigyaAuthService.getInstance().lastError;

                HashMap<String, Object> params = new HashMap<>();
                params.put("screenSet", target);
                params.put("lang", LanguageManager.getInstance().currentLanguage);
                params.put("deviceType", "mobile");

                Gigya.getInstance(GigyaAccount.class).showScreenSet(target, false, true, params, new GigyaPluginCallback<GigyaAccount>() {

                    @Override
                    public void onCanceled() {

                        super.onCanceled();
                    }

                    @Override
                    public void onLogin(GigyaAccount data) {

                        super.onLogin(data);
                    }
                });
            }

            if (LoginFactory.getInstance().loginType == LoginFactory.LoginType.LoginPassport) {

                Class<?> profileClass = null;

                LoginFactory loginFactory = LoginFactory.getInstance();
                // profileClass stays null unless the factory reports logged in with Passport.
                if (loginFactory.loggedIn && loginFactory.loginType == LoginFactory.LoginType.LoginPassport) {
                    profileClass = PassportProfileActivity.class;
                }

                startActivityForResult(new Intent(this, profileClass), 9995);
            }
        } else {
            showLoginScreen();
        }
    }
    // endregion

    // region Back Press
    @Override
    public void onBackPressed() {

        // Back presses unwind in a fixed order: drawer, then toolbar search, then floating menu,
        // then finishOnBack, then the fragment back stack. Each earlier step consumes the press.
        if (navigationDrawer != null && navigationDrawer.isDrawerOpen()) {
            navigationDrawer.closeDrawer();
        } else if (toolbar != null && toolbar.searchActive) {

            toolbar.toggleSearch();

        } else {

            if (hasFloatingButtons && floatingButtons.menuOpen) {
                floatingButtons.closeMenu();
                return;
            }

            if (finishOnBack) {
                finish();
            } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                finish();
                overridePendingTransition(0, 0);
            } else {

                FragmentManager fm = getSupportFragmentManager();

                // Reads the top back stack entry, at index count minus one, from the manager's
                // back stack list.
                FragmentManager.BackStackEntry entry = fm.mBackStack.get(getSupportFragmentManager().getBackStackEntryCount() - 1);
                // A top entry named "login_frgment" finishes the activity. Execution still
                // continues to the check below, so popBackStack runs too.
                if (entry != null && entry.getName() != null && entry.getName().equals("login_frgment")) {

                    finish();
                    overridePendingTransition(0, 0);
                }

                // A top entry named "adv" is left in place; every other entry is popped.
                if(entry != null && entry.getName() != null && entry.getName().equals("adv")){

                } else {

                    getSupportFragmentManager().popBackStack();

                }
            }
        }
    }
    // endregion

    // region Activity Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Configuration configuration = getResources().getConfiguration();
        // The layout direction follows the current language's Locale, so right-to-left languages
        // mirror the layout. updateConfiguration then applies it to this activity's resources.
        configuration.setLayoutDirection(new Locale(LanguageManager.getInstance().currentLanguage));
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

        Intent intent = getIntent();

        if (intent != null && intent.getExtras() != null) {
            if (intent.hasExtra("LOAD_MODULE_AT_START_UP")) {
                // Stored for subclasses; nothing in this class reads it afterwards.
                startupModule = intent.getStringExtra("LOAD_MODULE_AT_START_UP");
            }
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        // launchPending is false from onPause until the end of the next onResume.
        MyApplication.launchPending = false;

        // Unregister receivers
        LocalBroadcastManager.getInstance(this).unregisterReceiver(toolbarReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(floatingButtonReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
    }

    @Override
    public void onResume() {

        super.onResume();

        // Register to toolbar, floating button and push notification events
        LocalBroadcastManager.getInstance(this).registerReceiver(toolbarReceiver, new IntentFilter("TOOLBAR_EVENT_INTENT_FILTER"));
        // Registration here pairs with unregistration in onPause, so no receiver stays registered
        // while the activity is paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(floatingButtonReceiver, new IntentFilter("FLOATING_BUTTON_EVENT_INTENT_FILTER"));
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("PUSH_NOTIFICATION_EVENT"));

        // Load collection
        if (shouldReloadCollection()) {

            // Ads are hidden in every branch, whether a collection exists or not; only an existing
            // collection is reloaded.
            MyApplication application = ((MyApplication)getApplication());
            if (application != null) {

                Collection collection = application.collection;
                if (collection != null) {
                    collection.reload();
                    MyApplication.hideAds(this);
                } else {
                    MyApplication.hideAds(this);
                }
            } else {
                MyApplication.hideAds(this);
            }
        }

        // FloatingButton
        if (hasFloatingButtons) {
            // Each listed type enables one button: PROFILE enables profile, SEARCH enables missing
            // stickers, CART enables the online store and ORDERS_HISTORY enables the checklist.
            // Nothing here disables a button that was enabled earlier.
            FloatingButtons.FLOATING_BUTTON_EVENT_TYPE[] types = getFloatingButtonTypes();
            if (types != null) {
                for (FloatingButtons.FLOATING_BUTTON_EVENT_TYPE type : types) {
                    // MAIN enables nothing; a subclass returning no types gets the buttons hidden
                    // below.
                    switch (type) {
                        case PROFILE:
                            floatingButtons.setProfileButtonEnabled(true);
                            break;
                        case SEARCH:
                            floatingButtons.setMissingStickersButtonEnabled(true);
                            break;
                        case CART:
                            floatingButtons.setStoreOnlineButtonEnabled(true);
                            break;
                        case ORDERS_HISTORY:
                            floatingButtons.setChecklistEnabled(true);
                            break;
                    }
                }
            }

            // An empty array from getFloatingButtonTypes hides the whole menu.
            if (floatingButtons != null && getFloatingButtonTypes().length == 0) {
                floatingButtons.setVisibility(View.GONE);
            }
        }
        // Runs on every resume, after the receivers are registered.
        updateToolbar();

        MyApplication.launchPending = true;
    }
    // endregion

    // region General Methods
    public void showSoftKeyboard(View view) {

        // Focus is requested first because showSoftInput acts on the view that has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        imm.showSoftInput(view, 0);
    }

    public void hideSoftKeyboard() {

        // Without a focused view there is no window token to pass, so the call is skipped.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void setContentView(int layoutResID) {

        super.setContentView(layoutResID);
        // Views are looked up after the layout is inflated. Any layout that lacks an id simply
        // leaves the matching field null.
        toolbar = (ViewHeaderToolbar) findViewById(R.id.headerToolbar);
        navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        if (navigationDrawer != null) {
            // The drawer is bound to R.id.drawer_layout, and the optional btn_sidemenu view
            // toggles it on click.
            navigationDrawer.setup(R.id.navigation_drawer, (DrawerLayout)findViewById(R.id.drawer_layout), null, Boolean.TRUE);
            View menuButton = findViewById(R.id.btn_sidemenu);
            if (menuButton != null) {
                menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigationDrawer.toggleDrawer();
                    }
                });
            }
        }
        if (toolbar != null) {
            // updateToolbar runs here, inside the subclass's setContentView call, before any setup
            // code the subclass places after that call.
            updateToolbar();
        }

        floatingButtons = (FloatingButtons)findViewById(R.id.floating_button);
        // This flag is what the other floating menu checks rely on.
        hasFloatingButtons = floatingButtons != null;
    }

    public void showCollectionLoader() {

        View loader = findViewById(R.id.collection_spinning_loader);
        if (loader != null) {
            loader.setVisibility(View.VISIBLE);
        }
    }

    public void hideCollectionLoader() {

        View loader = findViewById(R.id.collection_spinning_loader);
        if (loader != null) {
            // INVISIBLE hides the loader but keeps its space in the layout.
            loader.setVisibility(View.INVISIBLE);
        }
    }

    public void showLoginScreen(){

        // For a Gigya login, the screen set named by GigyaAuthService's sessionId opens on
        // gigya-login-screen with the current language and mobile device type.
        if (LoginFactory.getInstance().loginType == LoginFactory.LoginType.LoginGigya) {

            AnalyticsTracker.trackScreen(this, "GigyaLoginView");

            String target = GigyaAuthService.getInstance().sessionId;

            HashMap<String, Object> params = new HashMap<>();
            params.put("screenSet", target);
            params.put("startScreen", "gigya-login-screen");
            params.put("lang", LanguageManager.getInstance().currentLanguage);
            params.put("deviceType", "mobile");

            Gigya.getInstance(GigyaAccount.class).showScreenSet(target, false, true, params, new GigyaPluginCallback<GigyaAccount>() {

                @Override
                public void onCanceled() {

                    super.onCanceled();
                }

                @Override
                public void onLogin(GigyaAccount data) {

                    super.onLogin(data);
                }
            });
        }

        if (LoginFactory.getInstance().loginType == LoginFactory.LoginType.LoginPassport) {

            // The Passport fragment is added only when the layout has R.id.fragment_container.
            if (findViewById(R.id.fragment_container) != null) {

                Fragment fragment = null;
                LoginFactory passportManager = LoginFactory.getInstance();
                if (passportManager.loggedIn && passportManager.loginType == LoginFactory.LoginType.LoginPassport) {
                    fragment = new PassportLoginFragment();
                }

                FragmentManager sfm = getSupportFragmentManager();

                // This entry name makes onBackPressed finish the activity when the login fragment
                // is on top.
                String backStateName = "login_frgment";

                // The fragment is only created when the factory reports logged in with Passport;
                // otherwise null is passed on.
                FragmentTransaction transaction = new BackStackRecord(sfm);
                transaction.add(R.id.fragment_container, fragment);
                transaction.addToBackStack(backStateName);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    public void showRegistrationScreen(){

        // Works like showLoginScreen, but the Gigya screen set opens on gigya-register-screen.
        if (LoginFactory.getInstance().loginType == LoginFactory.LoginType.LoginGigya) {

            AnalyticsTracker.trackScreen(this, "GigyaRegistrationView");

            String target = GigyaAuthService.getInstance().sessionId;

            HashMap<String, Object> params = new HashMap<>();
            params.put("screenSet", target);
            params.put("startScreen", "gigya-register-screen");
            params.put("lang", LanguageManager.getInstance().currentLanguage);
            params.put("deviceType", "mobile");

            Gigya.getInstance(GigyaAccount.class).showScreenSet(target, false, true, params, new GigyaPluginCallback<GigyaAccount>() {

                @Override
                public void onCanceled() {

                    super.onCanceled();
                }

                @Override
                public void onLogin(GigyaAccount data) {

                    super.onLogin(data);
                }
            });
        }

        if (LoginFactory.getInstance().loginType == LoginFactory.LoginType.LoginPassport) {

            if (findViewById(R.id.fragment_container) != null) {

                Fragment fragment = null;
                LoginFactory passportManager = LoginFactory.getInstance();
                if (passportManager.loggedIn && passportManager.loginType == LoginFactory.LoginType.LoginPassport) {
                    fragment = new RegistrationFragment2();
                }

                FragmentManager sfm = getSupportFragmentManager();

                // Unlike "login_frgment", this entry name gets no special handling in
                // onBackPressed, so back pops it normally.
                String backStateName = "registration_fragment";

                FragmentTransaction transaction = new BackStackRecord(sfm);
                transaction.add(R.id.fragment_container, fragment);
                transaction.addToBackStack(backStateName);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Returns true only when at least one order was loaded. An empty or null list, or an
     * exception, returns false, and orders keeps whatever was last assigned.
     */
    public boolean loadOrdersFromPreferences() {

        try {

            // Get order from shared preferences
            orders = Order.getOrderListFromPreferences();
            if (orders != null && orders.size() > 0) {

                return true;
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return false;
    }

    /**
     * Permission results are handed to the fragments, which asked for them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result goes to every fragment the manager currently holds, not only to the one that
        // asked for it.
        for (androidx.fragment.app.Fragment fragment : getSupportFragmentManager().getFragments()) fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    // endregion
}
