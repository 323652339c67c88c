/*
 * A single shared message handler drives the swap area: senders post codes to the shared instance,
 * and handleMessage applies them to the ZalleTiaFragment held in flowListener. Codes 1 and 6
 * record disclaimer and address state and rebuild the sections shown in both pagers. Code 2 moves
 * both pagers to one section, and codes 3 to 5 add a new tagged fragment to R.id.swap_area on the
 * back stack. Senders must set flowListener and leave active true, or arriving messages are
 * dropped.
 */
package app.swap.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.weltaren.collectors.R;
import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;
import com.weltaren.icalciatori.fragments.swap_area.beans.AreaBean;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans.SwapsRecived;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans.SwapsSent;

import app.ads.events.EventSink;
import app.analytics.AnalyticsTracker;
import app.i18n.LanguageManager;
import app.swap.friends.FriendListFragment;
import app.swap.sent.SwapRecivedDetailFragment;
import app.swap.sent.SwapSentDetailFragment;
import app.zalletia.ZalleTiaFragment;

/**
 * Process-wide handler for the swap area. Each message code either updates ZalleTiaFragment state
 * or opens a screen inside R.id.swap_area.
 */
public class SwapFlowHandler extends Handler {

    /**
     * Created lazily on the first getInstance call with no locking; the no-argument Handler
     * constructor binds it to the Looper of the thread making that first call.
     */
    public static SwapFlowHandler instance;

    public static SwapFlowHandler getInstance() {
        if (instance == null) {
            instance = new SwapFlowHandler();
        }
        return instance;
    }

    /**
     * Callers clear this to pause the flow; while it is false, queued messages are consumed and
     * dropped, not deferred.
     */
    public boolean active = true;

    public EventSink flowListener;

    @Override
    public boolean sendMessageAtTime(final Message message, final long uptimeMillis) {
        try {
            return super.sendMessageAtTime(message, uptimeMillis);
        } catch (final Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    @Override
    public void handleMessage(final Message msg) {

        super.handleMessage(msg);

        // Messages are dropped while no listener is set or active is false. Every case casts
        // flowListener to ZalleTiaFragment, so only that fragment may be set here.
        if (flowListener != null && active) {

            switch (msg.what) {
                case 1: {
                    // obj must be a non-null Boolean, since it is unboxed into addressVerified.
                    Boolean finished = (Boolean) msg.obj;
                    final ZalleTiaFragment zalleTia = (ZalleTiaFragment) flowListener;
                    zalleTia.policyChecked = true;
                    // Sent once the disclaimer is accepted; obj tells whether an address is stored.
                    zalleTia.policyAccepted = true;
                    zalleTia.addressVerified = finished;
                    // Sections are rebuilt before the adapters are notified, so both pagers see
                    // the new list; the buttons adapter is refreshed only when buttonsPager
                    // exists.
                    zalleTia.sections = zalleTia.buildSections();
                    if (zalleTia.buttonsPager != null) {
                        zalleTia.buttonsAdapter.notifyDataSetChanged();
                    }
                    final PagerAdapter sectionAdapter = zalleTia.sectionsAdapter;
                    if (sectionAdapter != null) {
                        sectionAdapter.notifyDataSetChanged();
                    }
                    break;
                }
                case 2: {
                    // arg1 is the section index and must be valid for sections, because
                    // sections.get(pos) below throws otherwise.
                    final int pos = msg.arg1;
                    final AreaBean item = (AreaBean) msg.obj;
                    final ZalleTiaFragment zalleTia = (ZalleTiaFragment) flowListener;
                    final ViewPager tabPager = zalleTia.buttonsPager;
                    if (tabPager != null) {
                        // Clearing mPopulatePending lets setCurrentItemInternal act at once; the
                        // arguments ask for a smooth scroll, a forced change dispatch and zero
                        // velocity.
                        tabPager.mPopulatePending = false;
                        tabPager.setCurrentItemInternal(pos, true, false, 0);
                    }
                    final ViewPager sectionPager = zalleTia.sectionsPager;
                    if (sectionPager != null) {
                        sectionPager.mPopulatePending = false;
                        sectionPager.setCurrentItemInternal(pos, true, false, 0);
                    }
                    if (zalleTia.buttonsPager != null) {
                        zalleTia.buttonsAdapter.notifyDataSetChanged();
                    }
                    final PagerAdapter sectionAdapter = zalleTia.sectionsAdapter;
                    if (sectionAdapter != null) {
                        sectionAdapter.notifyDataSetChanged();
                    }
                    // Only the section whose title matches the translated rules key fires the two
                    // analytics events, and resTitle must not be null.
                    if (zalleTia.sections.get(pos).resTitle.equalsIgnoreCase(LanguageManager.getInstance().translate("zalletia.section.rules"))) {
                        final String currentScreen = AnalyticsTracker.currentScreen;
                        AnalyticsTracker.trackCustomEvent("swap", "reading_rules", "", 0L, "SARulesView");
                        AnalyticsTracker.trackEvent("swap", "reading_rules", null);
                    }
                    break;
                }
                case 3: {
                    final Fragment fragment = (ZalleTiaFragment) flowListener;
                    // The tag passed here is the same one used as the tag and back-stack name of
                    // the fragment added below.
                    PaniniPassport.removeFragment("SWAP_FLOW", fragment.getFragmentManager());
                    final FriendListFragment friendList = new FriendListFragment();
                    final FragmentManager fragmentManager = fragment.getFragmentManager();
                    final BackStackRecord transaction = new BackStackRecord(fragmentManager);
                    transaction.mTransition = 4099;
                    transaction.doAddOp(R.id.swap_area, friendList, "SWAP_FLOW", 1);
                    transaction.addToBackStack("SWAP_FLOW");
                    // commitAllowingStateLoss avoids the exception a plain commit throws once
                    // state is saved, but the change may then be lost if the activity is restored.
                    transaction.commitAllowingStateLoss();
                    break;
                }
                case 4: {
                    // obj must be the received offer; it travels to the detail screen as a
                    // Serializable argument under SWAPS_RECIVED.
                    final SwapsRecived.SwapRecived item = (SwapsRecived.SwapRecived) msg.obj;
                    final Fragment fragment = (ZalleTiaFragment) flowListener;
                    PaniniPassport.removeFragment("SWAP_RECIVED_DETAIL", fragment.getFragmentManager());
                    final Fragment detail = new SwapRecivedDetailFragment();
                    final Bundle bundle = new Bundle();
                    bundle.putSerializable("SWAPS_RECIVED", item);
                    detail.setArguments(bundle);
                    final FragmentManager fragmentManager = fragment.getFragmentManager();
                    final BackStackRecord transaction = new BackStackRecord(fragmentManager);
                    transaction.mTransition = 4099;
                    transaction.doAddOp(R.id.swap_area, detail, "SWAP_RECIVED_DETAIL", 1);
                    transaction.addToBackStack("SWAP_RECIVED_DETAIL");
                    transaction.commitAllowingStateLoss();
                    break;
                }
                case 5: {

                    // Same steps as code 4, but for an offer the user sent, under the
                    // SWAP_SENT_DETAIL tag and the SWAPS_SENT argument key.
                    final SwapsSent.SwapSent item = (SwapsSent.SwapSent) msg.obj;
                    final Fragment fragment = (ZalleTiaFragment) flowListener;
                    PaniniPassport.removeFragment("SWAP_SENT_DETAIL", fragment.getFragmentManager());
                    final Fragment detail = new SwapSentDetailFragment();
                    final Bundle bundle = new Bundle();
                    bundle.putSerializable("SWAPS_SENT", item);
                    detail.setArguments(bundle);
                    final FragmentManager fragmentManager = fragment.getFragmentManager();
                    final BackStackRecord transaction = new BackStackRecord(fragmentManager);
                    transaction.mTransition = 4099;
                    transaction.doAddOp(R.id.swap_area, detail, "SWAP_SENT_DETAIL", 1);
                    transaction.addToBackStack("SWAP_SENT_DETAIL");
                    transaction.commitAllowingStateLoss();
                    break;
                }
                case 6: {

                    final String link = (String) msg.obj;
                    final ZalleTiaFragment zalleTia = (ZalleTiaFragment) flowListener;
                    // Address saved: from the address step the swap pages open; from the address
                    // editor opened over them, only the fragment manager call runs.
                    zalleTia.policyChecked = true;
                    // When either flag is still false, the sections are rebuilt with both set;
                    // when both are already true, the top back-stack entry is popped instead. For
                    // example, code 1 with obj false leaves addressVerified false, so a later code
                    // 6 takes the rebuild branch.
                    if (!zalleTia.policyAccepted || !zalleTia.addressVerified) {
                        zalleTia.policyAccepted = true;
                        zalleTia.addressVerified = true;
                        zalleTia.sections = zalleTia.buildSections();
                        if (zalleTia.buttonsPager != null) {
                            zalleTia.buttonsAdapter.notifyDataSetChanged();
                        }
                        final PagerAdapter sectionAdapter = zalleTia.sectionsAdapter;
                        if (sectionAdapter != null) {
                            sectionAdapter.notifyDataSetChanged();
                        }
                    } else {
                        zalleTia.getFragmentManager().popBackStack();
                    }

                    break;
                }
                // Code -10 carries an error string in obj but changes no fragment state.
                case -10: {

                    final String error = (String) msg.obj;

                    break;
                }
            }

        }
    }
}
