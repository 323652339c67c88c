/*
 * Builds and runs the app's side navigation drawer: a header with a guest or a logged-in look, and
 * an expandable menu whose entries depend on the active collection, on store and ranking flags for
 * the current country and language, and on saved orders. onCreate restores the saved selection and
 * the learned flag, and onCreateView binds the header and list views. The host activity must then
 * call setup, which wires the DrawerLayout toggle and calls buildSideMenu, so setup needs the
 * views from onCreateView. refreshSideMenu runs again whenever the drawer is dragged or opened
 * through toggleDrawer, and menu clicks go to BaseFragmentActivity.navigateTo by entry name.
 */
package com.weltaren.collectors.collection;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.legacy.app.ActionBarDrawerToggle;

import app.country.Countries;
import app.stores.StoreAvailabilityCache;
import auth.AccountCallback;
import auth.AccountInfo;
import auth.AuthService;
import d.i.a.ranking.RankingTask;
import app.sidemenu.SideGroup;
import app.sidemenu.SideItem;
import app.sidemenu.SideMenuAdapter;
import app.i18n.LanguageManager;

import com.weltaren.collectors.BaseFragmentActivity;
import com.weltaren.collectors.R;
import com.weltaren.collectors.loginsystem.LoginFactory;
import com.weltaren.collectors.missingStickers.PurchaseProcess.Order;
import com.weltaren.common.data.Collection;
import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;

/**
 * A Fragment that shares one set of public fields between its lifecycle callbacks, the drawer
 * toggle, the click listeners and the menu builders; collection, guestMode and drawerLayout stay
 * null or false until setup is called.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Starting value for selectedPosition, used by the constructor; a saved instance state can
     * overwrite it.
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * Set only by setup; toggleDrawer and isDrawerOpen check it for null, but closeDrawer does
     * not.
     */
    public DrawerLayout drawerLayout;
    /**
     * Bound in onCreateView and given its adapter by buildSideMenu, so buildSideMenu must run
     * after onCreateView.
     */
    public ExpandableListView drawerList;
    /**
     * Created in setup; onConfigurationChanged uses it without a null check, so a configuration
     * change before setup reaches a null field.
     */
    public ActionBarDrawerToggle drawerToggle;

    public boolean drawerLearned; // Flag indicating whether the user has learned to use the drawer.
    public int selectedPosition; // The currently selected navigation drawer item position.

    /**
     * The view found by the id passed to setup; isDrawerOpen asks the DrawerLayout about this
     * view.
     */
    public View drawerView;
    /**
     * Picks which menu layout buildSideMenu builds and whether child clicks change the highlighted
     * entry; setup overwrites it.
     */
    public Boolean guestMode = false;


    // Header views
    // Guest mode
    public RelativeLayout guestHeader;
    /**
     * The guest header controls (button, login label, register label) each navigate to login or
     * registration and then close the drawer.
     */
    public ImageView guestLoginButton;
    public TextView guestLoginLabel;
    public TextView guestRegisterLabel;
    // Logged mode
    public LinearLayout loggedHeader;
    /**
     * The logged-in header controls: the edit button, title and text all open the profile, and the
     * logout button navigates to logout.
     */
    public ImageView editProfileButton;
    public TextView profileTitle;
    /**
     * Filled with the account's first and last name once fetchAccount succeeds, and set to an
     * empty string when it fails.
     */
    public TextView profileText;
    public ImageView logoutButton;

    /**
     * Shown only when ranking is available for the current country, language and collection;
     * buildSideMenu sets its visibility.
     */
    public RelativeLayout rankingContainer;

    //--------------------------------------------------------------------------------------
    // Fields: records definitions

    public SideMenuAdapter sideMenuAdapter           = null;

    /**
     * The active collection, set by setup; its fields drive the buy-stickers threshold, promo
     * codes, ranking eligibility, the muretto entry, the account id and the first menu title.
     */
    public Collection      collection                = null;

    /**
     * Group and child of the highlighted menu entry; they change only on clicks in group 0 of the
     * logged-in menu and survive recreation through onSaveInstanceState.
     */
    public int selectedGroup   = 0;
    public int selectedChild   = 0;

    /**
     * Set true when onCreate gets a saved state; after that, closeDrawer does nothing.
     */
    public boolean restored = false;

    public boolean dirty = false;
    /**
     * Whether saved orders exist, computed in setup before buildSideMenu so that the transaction
     * history entry can be removed when it is false.
     */
    public boolean hasOrders = false;

    //--------------------------------------------------------------------------------------
    // Fields: UI components
    public ImageView rankingImage;


    //--------------------------------------------------------------------------------------
    public NavigationDrawerFragment()
    {
        // The constructor takes no arguments, so the system can recreate the fragment; the
        // defaults set here are replaced in onCreate from preferences and saved state.
        super();
        // Defaults to learned, the same default that onCreate uses when it reads the preference.
        drawerLearned    = true;
        selectedPosition = DEFAULT_INDEX;
    }


    // Side Menu Structure
    public void refreshSideMenu() {

        // removing child
        if (collection != null)
            if (sideMenuAdapter != null) {
                // The buy-stickers entry is removed first and then added again only when the
                // threshold is met, so repeated refreshes never list it twice.
                sideMenuAdapter.removeChild("open.buystickers");

                // The store cache is asked about the current country and language each time the
                // menu refreshes.
                StoreAvailabilityCache.getInstance().hasUnusedAppCode(Countries.getInstance().selectedCountry,LanguageManager.getInstance().currentLanguage);

                hasAccountId();

                // The buy stickers entry is shown once the collection reaches the configured threshold
                int buyStickersThreshold = collection.collection.getInt("buy_stickers_threshold", -1);
                // A missing threshold gives -1, which keeps the entry hidden; for example, with a
                // threshold of 50, 49 owned items keep it hidden and 50 or more show it.
                boolean hasBuyStickers = buyStickersThreshold != -1 && collection.owned.size() >= buyStickersThreshold;

                // --------------------------------------------------------------------------------------------------
                // Logica che muove la visualizzazione del link buy stickers sotto collezioni nel caso
                // in cui non debba essere nascosto, nel man menu.
                if (hasBuyStickers) {

                    // Group 0 holds the collection entries, so the re-added item goes at the end
                    // of that group, after the muretto entry if there is one.
                    final SideGroup group = (SideGroup)sideMenuAdapter.getGroup(0);

                    SideItem item = new SideItem(
                            "open.buystickers",
                            LanguageManager.getInstance().translate("sidemenu.label.buystickers"),
                            getResources().getDrawable(R.drawable.img_sidemenu_buystickers_selected));

                    group.children.add(item);
                }
                // --------------------------------------------------------------------------------------------------

                this.sideMenuAdapter.notifyDataSetChanged();
            }

        // The header refresh runs even with no collection or adapter, and it is skipped when no
        // login handler is registered.
        AuthService loginHandler = LoginFactory.getInstance().getLoginHandler();
        if(loginHandler != null) {
            updateHeader(loginHandler.isLoggedIn());
        }
    }

    /**
     * Switches the header between its guest and logged-in layouts; the logged-in branch also
     * starts an async account fetch and a RankingTask, so each call can trigger network work.
     */
    public final void updateHeader(boolean logged) {
        if(logged) {
            guestHeader.setVisibility(View.GONE);
            loggedHeader.setVisibility(View.VISIBLE);
            AuthService loginHandler = LoginFactory.getInstance().getLoginHandler();
            if(loginHandler != null && loginHandler.isLoggedIn()) {
                // The callbacks write into profileText when the fetch ends, which can happen after
                // the drawer has been closed.
                loginHandler.fetchAccount(new AccountCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        AccountInfo accountInfo = (AccountInfo)data;
                        profileText.setText(accountInfo.firstName + " " + accountInfo.lastName);
                    }

                    @Override
                    public void onError(Throwable error) {
                        profileText.setText("");
                    }
                });
                rankingImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Navigation is allowed when there is no collection, or when the
                        // collection's data supports image recognition; otherwise the tap does
                        // nothing.
                        if ((collection == null) || (collection != null && collection.collection != null && Collection.hasImageRecognition(collection.collection))) {
                            ((BaseFragmentActivity)getActivity()).navigateTo("open.ranking");
                            NavigationDrawerFragment.this.closeDrawer();
                        }
                    }
                });
            }
            // A RankingTask runs on every logged-in header update, whether or not the handler
            // check above passed, and stores the user's ranking as a Passport login does.
            com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport passport =
                    com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport.getInstance(getActivity());
            // The email comes from the stored Passport user info, and the passport instance gets
            // the result through the listener.
            RankingTask rankingTask = new RankingTask();
            rankingTask.email = passport.loadUserInfo().email;
            rankingTask.listener = passport;
            rankingTask.execute();
        } else {
            // In guest mode the listeners and the ranking task are not touched; only the two
            // header containers swap visibility.
            guestHeader.setVisibility(View.VISIBLE);
            loggedHeader.setVisibility(View.GONE);
        }
    }

    // UI import/export
    public void setup(int fragmentId, DrawerLayout drawerLayout, Collection currentCollection, Boolean guestMode ) {

        // Check whether there are stored orders
        // --------------------------------------------------------------------------------------
        try {
            // The order list is read twice; if reading throws, the trace is printed and hasOrders
            // keeps its earlier value, which is false on first use.
            hasOrders = (Order.getOrderListFromPreferences() != null) && (Order.getOrderListFromPreferences().size() > 0);

        }catch(Exception e){
            e.printStackTrace();
        }
        // --------------------------------------------------------------------------------------

        drawerView = getActivity().findViewById(fragmentId);
        // collection and guestMode must be set before buildSideMenu at the end of this method,
        // since both decide which entries it builds.
        this.drawerLayout = drawerLayout;
        this.collection = currentCollection;
        this.guestMode = guestMode;

        // Loads the drawer shadow drawable.
        ContextCompat.getDrawable(drawerLayout.getContext(), R.drawable.drawer_shadow);

        // The toggle uses the drawer icon and the open and close strings for accessibility; the
        // callbacks below keep the menu and the options menu in step with the drawer.
        drawerToggle = new ActionBarDrawerToggle(getActivity(),
                drawerLayout,
                R.drawable.ic_drawer,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {

            // Refreshing on drag means the menu is rebuilt from the current collection even when
            // the user opens the drawer with a swipe and not through toggleDrawer.
            @Override
            public void onDrawerStateChanged(int newState) {
                // 1: the drawer is being dragged
                if (newState == 1) {
                    refreshSideMenu();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Once the fragment is detached, getActivity can be null, so the callback returns
                // before touching the activity or preferences.
                if (!isAdded()) {
                    return;
                }

                if (sideMenuAdapter != null)
                    sideMenuAdapter.notifyDataSetChanged();

                // The learned flag is saved only on the first opening after it was false, so later
                // openings do not write to preferences.
                if (!drawerLearned) {
                    drawerLearned = true;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean("navigation_drawer_learned", drawerLearned).apply();
                }
                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // syncState is posted to run after the layout pass, when the drawer's open or closed state
        // is settled, so the toggle icon matches it.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
        // The toggle becomes the drawer's only listener, replacing any listener set earlier.
        drawerLayout.setDrawerListener(drawerToggle);

        // Built last, after the collection, the mode and the order flag are known.
        buildSideMenu();
    }


    /**
     * Closes the start drawer when it is open; otherwise it refreshes the menu and opens the
     * drawer with animation, and it does nothing before setup has set drawerLayout.
     */
    public void toggleDrawer() {

        if (drawerLayout!=null){

            if (isDrawerOpen()){
                drawerLayout.closeDrawer(Gravity.START);
            }

            else {
                refreshSideMenu();
                // Opening needs a drawer with START gravity in the layout; without one this
                // throws, matching the message DrawerLayout itself uses.
                View startDrawer = drawerLayout.findDrawerWithGravity(Gravity.START);
                if (startDrawer == null) {
                    throw new IllegalArgumentException("No drawer view found with gravity "
                            + DrawerLayout.gravityToString(Gravity.START));
                }
                drawerLayout.openDrawer(startDrawer, true);
            }

        }

    }

    //--------------------------------------------------------------------------------------
    // Fragment lifecycle
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment adds to the options menu, which the drawer callbacks invalidate on each
        // open and close.
        setHasOptionsMenu(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        drawerToggle.onConfigurationChanged(newConfig);
        // The drawer image is loaded again from its resource id, so the icon follows the new
        // configuration (such as a density or theme change) before syncState redraws it.
        drawerToggle.mDrawerImage = ContextCompat.getDrawable(drawerToggle.mActivity, drawerToggle.mDrawerImageResource);
        drawerToggle.syncState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in the flag indicating whether or not the user has learned about the drawer.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // When the preference was never written, this reads true, so the first opening does not
        // change the flag.
        drawerLearned = sp.getBoolean("navigation_drawer_learned", true);

        // The saved keys match those written in onSaveInstanceState; on a fresh start the
        // selection keeps its defaults of 0.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            selectedGroup    = savedInstanceState.getInt("selectedGroup");
            selectedChild    = savedInstanceState.getInt("selectedChild");

            restored = true;
        }
    }

    /**
     * Inflates the drawer layout, binds each header control to its navigation target, sets the
     * first header state and prepares the expandable list; the list gets no adapter until
     * buildSideMenu runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        // If inflation gives no view, the method returns before binding anything, leaving every
        // view field null.
        if (rootView == null) {
            return null;
        }

        // Get header views
        guestHeader = rootView.findViewById(R.id.guest_header);
        loggedHeader = rootView.findViewById(R.id.logged_header);
        // --- Guest mode
        guestLoginButton = rootView.findViewById(R.id.menu_header_guest_login_button);
        guestLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseFragmentActivity)getActivity()).navigateTo("open.login");
                closeDrawer();
            }
        });
        guestLoginLabel = rootView.findViewById(R.id.menu_header_guest_login_label);
        guestLoginLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseFragmentActivity)getActivity()).navigateTo("open.login");
                closeDrawer();
            }
        });
        guestRegisterLabel = rootView.findViewById(R.id.menu_header_guest_register_label);
        guestRegisterLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseFragmentActivity)getActivity()).navigateTo("open.registration");
                closeDrawer();
            }
        });
        // --- Logged mode
        logoutButton = rootView.findViewById(R.id.menu_header_logged_logout_button);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseFragmentActivity)getActivity()).navigateTo("open.logout");
                closeDrawer();
            }
        });
        editProfileButton = rootView.findViewById(R.id.menu_header_logged_edit_profile_button);
        editProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProfile(NavigationDrawerFragment.this);
            }
        });
        profileTitle = rootView.findViewById(R.id.menu_header_logged_profile_title);
        profileTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProfile(NavigationDrawerFragment.this);
            }
        });
        profileText = rootView.findViewById(R.id.menu_header_logged_profile_text);
        profileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProfile(NavigationDrawerFragment.this);
            }
        });
        rankingImage = rootView.findViewById(R.id.menu_header_logged_ranking_image);
        rankingContainer = rootView.findViewById(R.id.logged_container_ranking);

        // Set initial header state
        AuthService loginHandler = LoginFactory.getInstance().getLoginHandler();
        if(loginHandler != null) {
            updateHeader(loginHandler.isLoggedIn());
        }

        drawerList      = rootView.findViewById(R.id.drawer_list);

        //Eliminate this indicator group
        drawerList.setGroupIndicator(null);

        //Eliminate this indicator child
        drawerList.setChildIndicator(null);

        //Eliminate this line separator
        drawerList.setDivider(null);

        // Each child click navigates by the item's name, updates the highlight in logged-in mode,
        // and closes the drawer unless the item is logout.
        drawerList.setOnChildClickListener( new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long i) {
                String lang = LanguageManager.getInstance().currentLanguage;
                String country = Countries.getInstance().selectedCountry;
                StoreAvailabilityCache.getInstance().getAppCode(country,lang);
                SideItem item = (SideItem)sideMenuAdapter.getChild(groupPosition, childPosition);

                if (item != null)
                    ((BaseFragmentActivity)getActivity()).navigateTo(item.name);

                if (!guestMode) {

                    // In the logged-in menu only group 0, the collection entries, becomes the
                    // stored selection; a click in group 1 puts the highlight back on the stored
                    // entry.
                    if (groupPosition == 0)
                    {
                        selectedGroup = groupPosition;
                        selectedChild = childPosition;

                        sideMenuAdapter.setSelectedPosition(groupPosition, childPosition);
                    }

                    if (groupPosition == 1) {
                        sideMenuAdapter.setSelectedPosition(selectedGroup, selectedChild);
                    }
                }
                // Logout keeps the drawer open, probably so the logout screen has the drawer
                // behind it; every other entry closes the start drawer at once.
                if(!item.name.equals("open.logout")) {
                    drawerLayout.closeDrawer(Gravity.START);
                }

                // Returning false lets the list run its default handling for the click after this
                // listener.
                return false;
            }
        });

        //Eliminate this indicator group
        drawerList.setGroupIndicator(null);

        // The group indicator was already cleared above, so the second call changes nothing.
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        ListAdapter listAdapter = drawerList.getAdapter();
        if (listAdapter != null) {
            // getCount on the list's own adapter counts its visible rows, which is never fewer
            // than the number of groups, so each group index is reached.
            for (int i=0; i < listAdapter.getCount(); i++)
            {
                drawerList.expandGroup(i);
            }

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_navigation_drawer_position", selectedPosition);

        outState.putInt("selectedGroup",selectedGroup);
        outState.putInt("selectedChild",selectedChild);
    }


    /**
     * Static helper shared by the three profile controls; it navigates to the profile and then
     * closes the drawer through that instance.
     */
    public static void openProfile(NavigationDrawerFragment instance) {
        ((BaseFragmentActivity)instance.getActivity()).navigateTo("open.profile");
        instance.closeDrawer();
    }

    /**
     * Closes every drawer without animation; after a restore from saved state it does nothing.
     */
    public void closeDrawer(){
        if (restored == false)
            drawerLayout.closeDrawers(false);
    }

    /**
     * True only when the collection's panini_id is present and not blank; for example, " " or an
     * empty string gives false, and with no collection the result is false.
     */
    public final boolean hasAccountId() {
        if (collection != null) {
            String accountId = collection.collection.getString("panini_id");

            if (accountId != null && accountId.trim().equalsIgnoreCase("") == false) {
                return true;
            }
        }

        return false;
    }

    /**
     * False before setup, since drawerLayout is still null then.
     */
    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }


    // Side Menu Structure
    public void buildSideMenu() {
        // Any exception ends the build where it is thrown, and the catch only reads its message,
        // so the list may keep the previous adapter.
        try {
            Boolean hasPromo = false;
            Boolean murettoAvailable;
            Boolean rankingAvailable = false;

            // Determine available options for the options which are available behind a switch
            String currentLang = LanguageManager.getInstance().currentLanguage;
            String currentCountry = Countries.getInstance().selectedCountry;
            StoreAvailabilityCache.getInstance().hasUnusedAppCode(currentCountry, currentLang);
            StoreAvailabilityCache.getInstance().hasOnlineAppCode(currentCountry, currentLang);
            // Store and missing-stickers availability are looked up in the cache for the current
            // country and language, and decide which entries are removed below.
            boolean hasOnlineStore = StoreAvailabilityCache.getInstance().hasOnlineStore(currentCountry, currentLang).booleanValue();

            boolean hasMissingStickers = StoreAvailabilityCache.getInstance().hasMissingStickersWeb(currentCountry, currentLang).booleanValue();

            Resources res = getActivity().getResources();
            LanguageManager lng    = LanguageManager.getInstance();

            // Ranking needs the hub flag for this country and language, and when a collection is
            // loaded also image recognition in its data; with no collection the hub flag decides
            // alone.
            rankingAvailable = StoreAvailabilityCache.getInstance().hasRanking(Countries.getInstance().selectedCountry, LanguageManager.getInstance().currentLanguage);
            if (collection != null && collection.collection != null) {
                hasPromo = Collection.hasPromoCodes(collection.collection);
                rankingAvailable = (rankingAvailable) && Collection.hasImageRecognition(collection.collection);
                // ranking only if enabled in the hub and the active collection is eligible for ranking
            }
            // With no collection the muretto game counts as unavailable, so that entry is removed
            // in the logged-in menu.
            murettoAvailable = collection == null ? false : collection.isMurettoGameAvailable();
            // Build menu
            if (guestMode) {
                // Creates Side Menu Adapter
                this.sideMenuAdapter = new SideMenuAdapter(R.layout.side_group, R.layout.side_element);

                // Guest mode Side Menu Structure
                // -------------- COLLEZIONI ------------------------------------
                SideGroup group = new SideGroup("", null);

                // The guest menu has an information group followed by a store and account group;
                // there is no collection group, because no collection is active.
                SideItem item = new SideItem("open.information", lng.translate("sidemenu.label.information"), res.getDrawable(R.drawable.ico_sidebar_informazione_grey));
                group.children.add(item);
                sideMenuAdapter.groups.add(group);

                // -------------- ALTRO ------------------------------------
                group = new SideGroup("", null);

                item = new SideItem("open.alternative.store", lng.translate("label.sidemenu.store.title"), res.getDrawable(R.drawable.ico_sidebar_storeonline_grey));
                group.children.add(item);

                item = new SideItem("open.missing.stickers", lng.translate("label.sidemenu.missingsticker"), res.getDrawable(R.drawable.ico_sidebar_figurinecardmancanti_grey));
                group.children.add(item);

                item = new SideItem("open.cart", lng.translate("label.sidemenu.cart"), res.getDrawable(R.drawable.ico_sidebar_carrello_grey));
                group.children.add(item);

                item = new SideItem("open.transaction_history", lng.translate("label.sidemenu.transaction_history"), res.getDrawable(R.drawable.ico_sidebar_imieiordini_grey));
                group.children.add(item);

                item = new SideItem("open.ranking", lng.translate("label.sidemenu.ranking.title"), res.getDrawable(R.drawable.ico_sidebar_muretto_grey));
                group.children.add(item);

                item = new SideItem("open.settings", lng.translate("sidemenu.label.settings"), res.getDrawable(R.drawable.ico_sidebar_impostazione_grey));
                group.children.add(item);

                sideMenuAdapter.groups.add(group);


                // When this loader is ready, the header switches to its logged-in look even in
                // guest mode.
                CeloMancaServices loader = CeloMancaServices.getInwardSwapsLoader(getActivity());
                if(loader.isReady()) {
                    // updates GUI
                    updateHeader(true);
                }

                // Removals go by entry name, so the order of these checks does not matter; for
                // example, with no online store and no orders, the second group keeps missing
                // stickers, cart, ranking and settings before the cart is removed below.
                if ((hasOnlineStore == false)) {
                    sideMenuAdapter.removeChild("open.alternative.store");
                }

                if (hasMissingStickers == false) {
                    sideMenuAdapter.removeChild("open.missing.stickers");
                }

                if (hasOrders == false) {
                    sideMenuAdapter.removeChild("open.transaction_history");
                }

                if (rankingAvailable == false) {
                    sideMenuAdapter.removeChild("open.ranking");
                }
            } else {
                // Build some translated strings for later insertion into the menu
                String title = lng.translate("sidemenu.label.badges");
                // The first entry uses the collection's own title when it has one, and the
                // translated badges label otherwise.
                if (collection != null && collection.getTitle() != null) {
                    title = collection.getTitle();
                }

                hasAccountId();

                this.sideMenuAdapter = new SideMenuAdapter(R.layout.side_group, R.layout.side_element);

                // -------------- COLLEZIONE ------------------------------------
                SideGroup group = new SideGroup("", null);

                SideItem item = new SideItem("open.badges", title, res.getDrawable(R.drawable.ico_sidebar_medaglie_grey));
                group.children.add(item);

                item = new SideItem("open.checklist", lng.translate("sidemenu.label.checklist"), res.getDrawable(R.drawable.ico_sidebar_checklist_grey));
                group.children.add(item);

                // The buy-stickers entry is removed again further down; refreshSideMenu adds it
                // back when the owned count reaches the collection's threshold.
                item = new SideItem("open.buystickers", lng.translate("sidemenu.label.buystickers"), res.getDrawable(R.drawable.img_sidemenu_buystickers_selected));
                group.children.add(item);

                item = new SideItem("open.albums", lng.translate("sidemenu.label.albums"), res.getDrawable(R.drawable.ico_sidebar_albums_grey));
                group.children.add(item);

                item = new SideItem("open.muretto", lng.translate("sidemenu.label.muretto"), res.getDrawable(R.drawable.ico_sidebar_muretto_grey));
                group.children.add(item);

                sideMenuAdapter.groups.add(group);

                // -------------- ALTRO ------------------------------------

                //re-init group for next use

                group = new SideGroup("", null);
                item = new SideItem("open.information", lng.translate("sidemenu.label.information"), res.getDrawable(R.drawable.ico_sidebar_informazione_grey));
                group.children.add(item);
                sideMenuAdapter.groups.add(group);

                //re-init group for next use
                group = new SideGroup("", null);
                // The logged-in menu ends with three groups: collection entries, information, then
                // store, cart, history, ranking, promo codes and settings.
                item = new SideItem("open.alternative.store", lng.translate("label.sidemenu.store.title"), res.getDrawable(R.drawable.ico_sidebar_storeonline_grey));
                group.children.add(item);

                item = new SideItem("open.missing.stickers", lng.translate("label.sidemenu.missingsticker"), res.getDrawable(R.drawable.ico_sidebar_figurinecardmancanti_grey));
                group.children.add(item);

                item = new SideItem("open.cart", lng.translate("label.sidemenu.cart"), res.getDrawable(R.drawable.ico_sidebar_carrello_grey));
                group.children.add(item);

                item = new SideItem("open.transaction_history", lng.translate("label.sidemenu.transaction_history"), res.getDrawable(R.drawable.ico_sidebar_imieiordini_grey));
                group.children.add(item);

                item = new SideItem("open.ranking", lng.translate("label.sidemenu.ranking.title"), res.getDrawable(R.drawable.ico_sidebar_muretto_grey));
                group.children.add(item);

                item = new SideItem("open.promocodes", lng.translate("sidemenu.label.uniquecodes"), res.getDrawable(R.drawable.ico_sidebar_code_grey));
                group.children.add(item);

                item = new SideItem("open.settings", lng.translate("sidemenu.label.settings"), res.getDrawable(R.drawable.ico_sidebar_impostazione_grey));
                group.children.add(item);

                sideMenuAdapter.groups.add(group);

                CeloMancaServices loader = CeloMancaServices.getInwardSwapsLoader(getActivity());
                if(loader.isReady()) {
                    // updates GUI
                    updateHeader(true);
                }
                // --------------------------------------------------------------------------------------------------

                if (hasOnlineStore == false) {
                    sideMenuAdapter.removeChild("open.alternative.store");
                }

                if (hasMissingStickers == false) {
                    sideMenuAdapter.removeChild("open.missing.stickers");
                }

                // Always removed here, so the entry appears only through refreshSideMenu.
                sideMenuAdapter.removeChild("open.buystickers");
                if (hasOrders == false) {
                    sideMenuAdapter.removeChild("open.transaction_history");
                }
                // --------------------------------------------------------------------------------------------------

                // removing child
                if (murettoAvailable == false) {
                    sideMenuAdapter.removeChild("open.muretto");
                }

                if (rankingAvailable == false) {
                    sideMenuAdapter.removeChild("open.ranking");
                }

                // Puts the highlight back on the selection restored in onCreate or stored by the
                // last group 0 click.
                sideMenuAdapter.setSelectedPosition(selectedGroup, selectedChild);

            }

            // removing child
            if ((hasPromo != null) && (hasPromo == false)) {
                // hasPromo stays false when there is no collection, so promo codes also disappear
                // then; in guest mode the entry was never added.
                sideMenuAdapter.removeChild("open.promocodes");
            }

            // removing child
            sideMenuAdapter.removeChild("open.cart");

            // SideMenu
            drawerList.setAdapter(sideMenuAdapter);

            // The header ranking block follows the same availability rule as the ranking menu
            // entry.
            if (rankingAvailable && rankingContainer != null) {
                rankingContainer.setVisibility(View.VISIBLE);
            } else {
                rankingContainer.setVisibility(View.INVISIBLE);
            }

            String lang = LanguageManager.getInstance().currentLanguage;
            String country = Countries.getInstance().selectedCountry;
            // The online app code lookup runs again after the adapter is attached, with the same
            // country and language as at the start.
            StoreAvailabilityCache.getInstance().hasOnlineAppCode(country,lang);
        }
        catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

}
