/*
 * Hosts the swap area as two linked ViewPagers. One pages section content through
 * SectionsPagerAdapter, and the other is a strip of section title buttons from
 * ButtonsPagerAdapter; both are sized from the shared sections list. buildSections picks the
 * sections from the login state and the policyAccepted, addressVerified and nicknameNeeded flags.
 * Callbacks that change those flags rebuild the list and notify both adapters. Selecting a content
 * page moves the button strip to the same index and starts loading data for that section. onResume
 * registers this fragment with SwapFlowHandler, PaniniPassport and CeloMancaServices, and onPause
 * removes those registrations and empties both pagers.
 */
package app.zalletia;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ads.events.EventSink;
import app.analytics.AnalyticsTracker;
import app.dialog.AlertDialogHelper;
import app.i18n.LanguageManager;
import app.passport.PassportListener;
import app.swap.area.SwapAddressFragment;
import app.swap.area.SwapDisclaimerFragment;
import app.swap.area.SwapSectionTitleFragment;
import app.swap.handler.SwapFlowHandler;
import app.ui.collection.CollectionBaseFragment;

import auth.AuthService;
import auth.passport.login.PassportLoginFragment;
import auth.passport.login.UsernameRequestFragment;

import com.weltaren.collectors.BaseFragmentActivity;
import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;
import com.weltaren.collectors.loginsystem.LoginFactory;
import com.weltaren.common.data.Collection;
import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;
import com.weltaren.icalciatori.fragments.login.panini_passport.beans.UserBean;
import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;
import com.weltaren.icalciatori.fragments.swap_area.beans.AreaBean;
import com.weltaren.icalciatori.fragments.swap_area.fragments.feedback.beans.Feedbacks;
import com.weltaren.icalciatori.fragments.swap_area.fragments.feedback.beans.UserInfo;
import com.weltaren.icalciatori.fragments.swap_area.fragments.got_missing.beans.Missings;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans.SwapsRecived;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans.SwapsSent;

import swap.area.swap.SwapPagerFragment;
import zalletia.gotmissing.GotMissingFragment;
import zalletia.rules.SwapRulesFragment;

import java.util.ArrayList;
import java.util.List;

public class ZalleTiaFragment extends CollectionBaseFragment implements View.OnClickListener, EventSink, ViewPager.OnPageChangeListener, PassportListener, FragmentManager.OnBackStackChangedListener {

    /**
     * Static, so every instance shares it. onCreateView resets it to false, and SwapConfigCallback
     * sets it from the configured minimum sticker count.
     */
    public static boolean canSwap = false;

    public ViewPager sectionsPager;
    public SectionsPagerAdapter sectionsAdapter;
    public ViewPager buttonsPager;
    public ButtonsPagerAdapter buttonsAdapter;
    public View topBarButtons;

    public boolean policyChecked = false;
    /**
     * policyAccepted, addressVerified and nicknameNeeded drive buildSections. They are saved in
     * onSaveInstanceState and restored in onCreateView, and onNavigateBack resets all three.
     */
    public boolean policyAccepted = false;
    public boolean addressVerified = false;
    public boolean nicknameNeeded = false;

    /**
     * Section titles serve as keys. Both adapters, onPageSelected and buildSections match resTitle
     * against fixed Italian strings or current translations, so renaming a title here means
     * changing every match.
     */
    public ArrayList<AreaBean> sections = new ArrayList<>();

    /**
     * These lists are handed to the child pages as arguments when the pages are created.
     * SwapConfigCallback reads gotStickers to check the swap minimum.
     */
    public Missings missingStickers = new Missings();
    public Missings gotStickers = new Missings();
    public SwapsRecived receivedSwaps = new SwapsRecived();
    public SwapsSent sentSwaps = new SwapsSent();

    /**
     * While this is true, both adapters report zero pages, which empties the pagers between
     * onPause and onResume.
     */
    public boolean paused = false;

    /**
     * Starts true, and SwapConfigCallback clears it once a reply with a configuration object
     * arrives.
     */
    public boolean configPending = true;

    public ZalleTiaFragment() {
        new UserInfo();
        new Feedbacks();
    }

    /**
     * Returns exactly one section for the first unfinished step, checked in this order: nickname,
     * login, policy, address. Once all steps are done it returns the three translated sections.
     * For example, a logged-in user who accepted the policy but has no verified address gets only
     * Modifica Indirizzo. Toolbar actions are disabled first and re-enabled only in the
     * three-section case. The cast and dereference of getActivity need an attached
     * BaseFragmentActivity.
     */
    public ArrayList<AreaBean> buildSections() {
        AuthService loginHandler = LoginFactory.getInstance().getLoginHandler();
        boolean logged = loginHandler != null && loginHandler.isLoggedIn();
        BaseFragmentActivity mainActivity = (BaseFragmentActivity) getActivity();
        mainActivity.toolbar.setActionsEnabled(false);
        ArrayList<AreaBean> newSections = new ArrayList<>();

        if (nicknameNeeded) {
            AreaBean section = new AreaBean();
            section.resTitle = "Scegli un nickname";
            newSections.add(section);
        } else {
            if (!logged) {
                AreaBean section = new AreaBean();
                section.resTitle = "Login/Registrazione";
                newSections.add(section);
            } else {
                if (!policyAccepted) {
                    AreaBean section = new AreaBean();
                    section.resTitle = "Policy Area Scambio";
                    newSections.add(section);
                } else if (policyAccepted && !addressVerified) {
                    AreaBean section = new AreaBean();
                    section.resTitle = "Modifica Indirizzo";
                    newSections.add(section);
                } else if (!nicknameNeeded && policyAccepted && addressVerified && logged) {
                    AreaBean section = new AreaBean();
                    section.resTitle = LanguageManager.getInstance().translate("zalletia.section.gotmissing");
                    newSections.add(section);
                    section = new AreaBean();
                    section.resTitle = LanguageManager.getInstance().translate("zalletia.section.swaps");
                    newSections.add(section);
                    section = new AreaBean();
                    section.resTitle = LanguageManager.getInstance().translate("zalletia.section.rules");
                    newSections.add(section);
                    Message message = new Message();
                    Collection collection = ((MyApplication) getActivity().getApplication()).collection;
                    if (collection != null) {
                        // Missings are requested as soon as the full section set is built, so the
                        // first page gets data without a page selection. The request is skipped
                        // when the application has no collection.
                        CeloMancaServices.getInstance(getContext()).loadMissings(collection.getSku(), null);
                    }
                    mainActivity.toolbar.setActionsEnabled(true);
                }
            }
        }

        // A single section hides the button strip for the login, policy and address steps. The
        // nickname step leaves the strip's visibility as it was, and the three-section result
        // shows it.
        if (topBarButtons != null) {
            if (newSections.size() == 1) {
                if (newSections.get(0).resTitle.equalsIgnoreCase("Login/Registrazione")) {
                    topBarButtons.setVisibility(View.GONE);
                }

                if (newSections.get(0).resTitle.equalsIgnoreCase("Policy Area Scambio")) {
                    topBarButtons.setVisibility(View.GONE);
                }

                if (newSections.get(0).resTitle.equalsIgnoreCase("Modifica Indirizzo")) {
                    topBarButtons.setVisibility(View.GONE);
                }
            } else {
                topBarButtons.setVisibility(View.VISIBLE);
            }
        }

        return newSections;
    }

    @Override
    public void onDismissDialog() {
        // Both the title and the body use the alert.generic.error translation. onSessionExpired,
        // onNicknameCleared, onErrorMessage and onLogout show the same dialog, and onLoginRetry
        // differs only in its maintenance body text.
        LanguageManager languageManager = LanguageManager.getInstance();
        String genericError = languageManager.translate("alert.generic.error");
        String errorMessage = languageManager.translate("alert.generic.error");
        AlertDialogHelper.showDialog(getActivity(), genericError, errorMessage, getString(android.R.string.ok), "", null, null);
    }

    @Override
    public void onUserUpdated(UserBean updatedUser) {
        // The list must be rebuilt before notifying. notifyDataSetChanged makes both pagers query
        // getCount again, and because getItemPosition reports none, every page is recreated from
        // the new list.
        sections = buildSections();
        if (buttonsPager != null) {
            buttonsAdapter.notifyDataSetChanged();
        }
        if (sectionsAdapter != null) {
            sectionsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSessionExpired() {
        LanguageManager languageManager = LanguageManager.getInstance();
        String genericError = languageManager.translate("alert.generic.error");
        String errorMessage = languageManager.translate("alert.generic.error");
        AlertDialogHelper.showDialog(getActivity(), genericError, errorMessage, getString(android.R.string.ok), "", null, null);
    }

    @Override
    public void onNicknameCleared(UserBean userInfo) {
        LanguageManager languageManager = LanguageManager.getInstance();
        String genericError = languageManager.translate("alert.generic.error");
        String errorMessage = languageManager.translate("alert.generic.error");
        AlertDialogHelper.showDialog(getActivity(), genericError, errorMessage, getString(android.R.string.ok), "", null, null);
    }

    @Override
    public void onApiError(com.weltaren.icalciatori.fragments.login.panini_passport.beans.Error error) { }

    @Override
    public void onErrorMessage(String message) {
        LanguageManager languageManager = LanguageManager.getInstance();
        String genericError = languageManager.translate("alert.generic.error");
        String errorMessage = languageManager.translate("alert.generic.error");
        AlertDialogHelper.showDialog(getActivity(), genericError, errorMessage, getString(android.R.string.ok), "", null, null);
    }

    @Override
    public void onUserSaved(UserBean bean) {
        // A saved user switches the area to the nickname step. buildSections then returns only
        // Scegli un nickname, which SectionsPagerAdapter turns into a UsernameRequestFragment.
        nicknameNeeded = true;
        sections = buildSections();
        if (buttonsPager != null) {
            buttonsAdapter.notifyDataSetChanged();
        }
        if (sectionsAdapter != null) {
            sectionsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoginSuccess(UserBean bean) {
        // A successful login clears the nickname step, so the next section depends only on the
        // policy and address flags.
        nicknameNeeded = false;
        sections = buildSections();
        if (buttonsPager != null) {
            buttonsAdapter.notifyDataSetChanged();
        }
        if (sectionsAdapter != null) {
            sectionsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoginRetry() {
        LanguageManager languageManager = LanguageManager.getInstance();
        String genericError = languageManager.translate("alert.generic.error");
        String errorMessage = languageManager.translate("error.label.service.maintenance");
        AlertDialogHelper.showDialog(getActivity(), genericError, errorMessage, getString(android.R.string.ok), "", null, null);
    }

    @Override
    public void onLogout() {
        LanguageManager languageManager = LanguageManager.getInstance();
        String genericError = languageManager.translate("alert.generic.error");
        String errorMessage = languageManager.translate("alert.generic.error");
        AlertDialogHelper.showDialog(getActivity(), genericError, errorMessage, getString(android.R.string.ok), "", null, null);
    }

    @Override
    public void onPolicyRequired() { }

    @Override
    public void onProfileLoaded(UserBean bean) { }

    /**
     * Turns each section title into a new page fragment. Since getItemPosition always reports
     * none, every refresh recreates the pages with the current lists and flags.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Titles are compared ignoring case: fixed strings for the onboarding steps and
            // current translations for the three swap sections. A title that matches nothing falls
            // through to SwapDisclaimerFragment.
            String key = sections.get(position).resTitle;
            if (key.equalsIgnoreCase("Policy Area Scambio")) {
                return new SwapDisclaimerFragment();
            } else if (key.equalsIgnoreCase("Modifica Indirizzo")) {
                return new SwapAddressFragment();
            } else if (key.equalsIgnoreCase(LanguageManager.getInstance().translate("zalletia.section.gotmissing"))) {
                Missings gots = gotStickers;
                Missings missing = missingStickers;
                GotMissingFragment fragment = new GotMissingFragment();
                Bundle args = new Bundle();
                // The got and missing lists reach the child under GOTS and MISSINGS. Later reloads
                // reach that page only when it is created again.
                args.putSerializable("GOTS", gots);
                args.putSerializable("MISSINGS", missing);
                fragment.setArguments(args);
                return fragment;
            } else if (key.equalsIgnoreCase(LanguageManager.getInstance().translate("zalletia.section.swaps"))) {
                SwapsRecived tmpReceivedSwaps = receivedSwaps;
                SwapsSent tmpSentSwaps = sentSwaps;
                SwapPagerFragment fragment = new SwapPagerFragment();
                Bundle args = new Bundle();
                args.putSerializable("SWAPS_RECIVED", tmpReceivedSwaps);
                args.putSerializable("SWAPS_SENT", tmpSentSwaps);
                fragment.setArguments(args);
                return fragment;
            } else if (key.equalsIgnoreCase(LanguageManager.getInstance().translate("zalletia.section.rules"))) {
                SwapRulesFragment fragment = new SwapRulesFragment();
                Bundle args = new Bundle();
                fragment.setArguments(args);
                return fragment;
            } else if (key.equalsIgnoreCase("Login/Registrazione")) {
                return new PassportLoginFragment();
            } else if (key.equalsIgnoreCase("Scegli un nickname")) {
                // The nickname page receives the PaniniPassport cached user under
                // CACHED_USER_INFO.
                UserBean user = PaniniPassport.getInstance(getActivity()).user;
                UsernameRequestFragment fragment = new UsernameRequestFragment();
                Bundle args = new Bundle();
                args.putSerializable("CACHED_USER_INFO", user);
                fragment.setArguments(args);
                return fragment;
            } else {
                return new SwapDisclaimerFragment();
            }
        }

        @Override
        public float getPageWidth(int position) {
            return 1f;
        }

        // always report "position none" so pages are rebuilt on refresh
        @Override
        public int getItemPosition(Object object) {
            return -2;
        }

        @Override
        public int getCount() {
            // Returns 0 while paused and also when sections is null. For example, paused false
            // with three sections gives 3.
            return paused ? 0 : sections != null ? sections.size() : 0;
        }
    }

    /**
     * Builds one title button per section from the same sections list as SectionsPagerAdapter, so
     * the two pagers always have the same count.
     */
    public class ButtonsPagerAdapter extends FragmentStatePagerAdapter {

        public ButtonsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            AreaBean section = sections.get(position);
            // selected is fixed when the button is created, from the content pager's current item.
            // That is why onPageSelected notifies this adapter: the buttons are recreated with the
            // new highlight.
            boolean selected = sectionsPager != null && position == sectionsPager.getCurrentItem();
            Fragment fragment = new SwapSectionTitleFragment();
            Bundle args = new Bundle();
            args.putSerializable("FIGURINE", section);
            args.putInt("INT", position);
            args.putBoolean("BOOLEAN", selected);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public float getPageWidth(int position) {
            // Each button gets an equal share of the strip, so all sections fit on one screen;
            // three sections give 1/3 each. With an empty list, getCount is 0 and no page width is
            // asked for.
            return 1f / sections.size();
        }

        // always report "position none" so pages are rebuilt on refresh
        @Override
        public int getItemPosition(Object object) {
            return -2;
        }

        @Override
        public int getCount() {
            return paused ? 0 : sections != null ? sections.size() : 0;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The three step flags are restored before buildSections runs below, so the right sections
        // appear after recreation. The keys match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("userHasAcceptedPolicy")) {
                policyAccepted = savedInstanceState.getBoolean("userHasAcceptedPolicy");
            }
            if (savedInstanceState.containsKey("userHasVerifiedAddress")) {
                addressVerified = savedInstanceState.getBoolean("userHasVerifiedAddress");
            }
            if (savedInstanceState.containsKey("needNickname")) {
                nicknameNeeded = savedInstanceState.getBoolean("needNickname");
            }
        }
        View root = inflater.inflate(R.layout.fragment_swap_area, container, false);

        // sections must exist before the adapters are attached, because setAdapter makes each
        // pager ask for its count and pages.
        sections = buildSections();

        sectionsPager = (ViewPager) root.findViewById(R.id.sections_view_pager);
        sectionsAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        sectionsPager.setAdapter(sectionsAdapter);
        // Removing this fragment first keeps it from being listed twice if addOnPageChangeListener(this)
        // adds it again after the view is recreated.
        List<ViewPager.OnPageChangeListener> mOnPageChangeListeners = sectionsPager.mOnPageChangeListeners;
        if (mOnPageChangeListeners != null) {
            mOnPageChangeListeners.remove(this);
        }
        sectionsPager.addOnPageChangeListener(this);

        buttonsPager = (ViewPager) root.findViewById(R.id.buttons_view_pager);
        buttonsAdapter = new ButtonsPagerAdapter(getChildFragmentManager());
        buttonsPager.setAdapter(buttonsAdapter);
        // Same duplicate guard as above, for the button strip pager.
        List<ViewPager.OnPageChangeListener> mOnPageChangeListeners2 = buttonsPager.mOnPageChangeListeners;
        if (mOnPageChangeListeners2 != null) {
            mOnPageChangeListeners2.remove(this);
        }
        buttonsPager.addOnPageChangeListener(this);

        topBarButtons = root.findViewById(R.id.top_bar_buttons);

        // Registers here as well as in onResume, so flow events reach this fragment as soon as its
        // view exists.
        SwapFlowHandler.getInstance().flowListener = this;

        FragmentManager fragmentManager = getFragmentManager();
        // Creates the back stack listener list if it is absent. Removing before adding keeps this
        // fragment listed once when the view is recreated, and onDestroy takes it out again.
        if (fragmentManager.mBackStackChangeListeners == null) {
            fragmentManager.mBackStackChangeListeners = new ArrayList<>();
        }
        fragmentManager.mBackStackChangeListeners.remove(this);
        fragmentManager.mBackStackChangeListeners.add(this);

        // Each new view starts with swapping disabled until SwapConfigCallback sets canSwap.
        ZalleTiaFragment.canSwap = false;

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getFragmentManager() != null) {
            ArrayList<FragmentManager.OnBackStackChangedListener> mOnBackStackChangedListeners = getFragmentManager().mBackStackChangeListeners;
            if (mOnBackStackChangedListeners != null) {
                mOnBackStackChangedListeners.remove(this);
            }
        }
    }

    @Override
    public void onShowMessage(String message) {

    }

    @Override
    public void onShare() {
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onPause() {
        // Setting paused makes both getCount methods return 0, so the notifications below empty
        // both pagers before the fragment stops.
        paused = true;
        if (sectionsAdapter != null) {
            sectionsAdapter.notifyDataSetChanged();
        }
        if (buttonsAdapter != null) {
            buttonsAdapter.notifyDataSetChanged();
        }
        SwapFlowHandler flowHandler = SwapFlowHandler.getInstance();
        // Messages posted with SwapFlowHandler.class as their token are dropped first. Then the
        // listener and the static instance are cleared, so none of those messages run after the
        // pause.
        SwapFlowHandler.instance.removeCallbacksAndMessages(SwapFlowHandler.class);
        flowHandler.flowListener = null;
        SwapFlowHandler.instance = null;
        PaniniPassport instance = PaniniPassport.getInstance(getActivity());
        // The passport listener and service event sink are cleared only if they still point at
        // this fragment, so another screen's registration stays in place.
        if (instance.listener != null && instance.listener == this) {
            instance.listener = null;
        }

        CeloMancaServices services = CeloMancaServices.getInstance(getActivity());
        if (services.eventSink != null && services.eventSink == this) {
            services.eventSink = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Sections are rebuilt before notifying, since the login or step state may have changed
        // while paused.
        sections = buildSections();
        if (sectionsAdapter != null) {
            sectionsAdapter.notifyDataSetChanged();
        }
        if (buttonsAdapter != null) {
            buttonsAdapter.notifyDataSetChanged();
        }
        AnalyticsTracker.trackScreen(getActivity(), "SAHomeViewController");
        SwapFlowHandler.getInstance().flowListener = this;
        PaniniPassport instance = PaniniPassport.getInstance(getActivity());
        // Registers only when the slot is empty, which mirrors the identity check in onPause.
        if (instance.listener == null) {
            instance.listener = this;
        }
        CeloMancaServices services = CeloMancaServices.getInstance(getActivity());
        if (services.eventSink == null) {
            services.eventSink = this;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The booleans are stored boxed through putSerializable. onCreateView still reads them
        // with getBoolean because each stored value is a Boolean.
        outState.putSerializable("userHasAcceptedPolicy", policyAccepted);
        outState.putSerializable("userHasVerifiedAddress", addressVerified);
        outState.putSerializable("needNickname", nicknameNeeded);
        super.onSaveInstanceState(outState);
    }

    /**
     * Keeps the button strip on the same index as the content page and reloads data for the newly
     * selected section.
     */
    @Override
    public void onPageSelected(int position) {
        if (buttonsAdapter != null) {
            buttonsAdapter.notifyDataSetChanged();
        }
        if (buttonsPager != null) {
            // Clearing mPopulatePending lets the strip lay out pages for the new index right away.
            // The call smooth-scrolls (second argument true), and with the third argument false it
            // does not move when the strip is already at that index.
            buttonsPager.mPopulatePending = false;
            buttonsPager.setCurrentItemInternal(position, true, false, 0);
        }
        AreaBean section = sections.get(position);
        Message message = new Message();
        // The got/missing page reloads missings, and the swaps page reloads both received and sent
        // swaps. The rules page and the onboarding steps load nothing here.
        if (section.resTitle.equalsIgnoreCase(LanguageManager.getInstance().translate("zalletia.section.gotmissing"))) {
            CeloMancaServices.getInstance(getContext()).loadMissings(collection.getSku(), null);
        } else if (section.resTitle.equalsIgnoreCase(LanguageManager.getInstance().translate("zalletia.section.swaps"))) {
            CeloMancaServices.getInstance(getContext()).loadReceivedSwaps(collection.getSku(), null);
            CeloMancaServices.getInstance(getContext()).loadSentSwaps(collection.getSku(), null);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public synchronized void onNavigateBack() {
        // All three step flags are reset, so the area goes back to its first step for the current
        // login state. For example, a logged-in user lands on Policy Area Scambio.
        policyAccepted = false;
        addressVerified = false;
        nicknameNeeded = false;
        sections = buildSections();
        if (buttonsPager != null) {
            buttonsAdapter.notifyDataSetChanged();
        }
        if (sectionsAdapter != null) {
            sectionsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackStackChanged() {
        // Ignores changes before the view exists or while the back stack is empty. The empty-stack
        // check also keeps the entryCount - 1 index in range.
        if (getFragmentManager() == null || buttonsPager == null)
            return;
        int entryCount = getFragmentManager().getBackStackEntryCount();
        if (entryCount == 0)
            return;
        FragmentManager.BackStackEntry topEntry = getFragmentManager().mBackStack.get(entryCount - 1);
        topEntry.getName();
        // Only an entry named "SWAP_AREA_FARGMENT" at entryCount - 1 triggers onPageSelected for the current
        // section.
        if (topEntry.getName() != null && topEntry.getName().equals("SWAP_AREA_FARGMENT")) {
            onPageSelected(buttonsPager.getCurrentItem());
        }
    }

    @Override
    public void onReset() {
        // The earlier SWAP_ADDRESS_EDIT fragment is removed before a new one is added with the
        // same tag and back stack name, into the swap_area container.
        PaniniPassport.removeFragment("SWAP_ADDRESS_EDIT", getFragmentManager());
        SwapAddressFragment fragment = new SwapAddressFragment();

        FragmentManager manager = getFragmentManager();
        BackStackRecord transaction = new BackStackRecord(manager);
        // fade transition
        transaction.mTransition = 4099;
        transaction.doAddOp(R.id.swap_area, fragment, "SWAP_ADDRESS_EDIT", 1);
        transaction.addToBackStack("SWAP_ADDRESS_EDIT");
        // commitAllowingStateLoss lets the transaction go through even after the host has saved
        // its state, though the change can then be lost when state is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void refreshContent() {
        // Sets this screen's toolbar each time content is refreshed: a translated title, title
        // search and hamburger shown, back and search buttons hidden.
        this.activity.toolbar.setTitleSearchVisible(true);
        this.activity.toolbar.setTitle(LanguageManager.getInstance().translate("label.zalletia.label.title"));
        this.activity.toolbar.setBackButtonVisible(false);
        this.activity.toolbar.setHamburgerButtonVisible(true);
        this.activity.toolbar.setSearchButtonVisible(false);
    }

}
