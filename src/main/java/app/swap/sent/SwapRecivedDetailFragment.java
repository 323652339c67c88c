/*
 * Shows one received swap and lets the user answer it. onCreate reads the swap from the arguments.
 * onCreateView builds the layout in code: the proposer's row comes from the received-list adapter,
 * then a list of SwapDetail rows that addDetails fills, then the accept and refuse buttons for a
 * new swap only. A button runs the matching service task with an AnswerCallback. On success the
 * AnswerCallback tracks the answer and pops the back stack; on failure it calls showError.
 */
package app.swap.sent;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.collection.swap_area.fragments.swap.view_beans.ItemSwapRecived;
import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans.SwapDetail;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans.SwapsRecived;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap_flow.beans.Friends;

import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;
import app.i18n.LanguageManager;
import app.login.callbacks.DenySwap;
import app.login.callbacks.SwapAcceptCallback;
import m.a.c_2;
import swap.area.swap.adapter.SwapDetailAdapter;
import swap.area.swap.adapter.SwapRecivedListAdapter;

import java.util.ArrayList;

/**
 * Shows one received swap (argument "SWAPS_RECIVED"): the proposer's row, the stickers offered and
 * asked for, and buttons to accept or refuse it. Either answer leaves the screen when it succeeds.
 */
public class SwapRecivedDetailFragment extends Fragment implements View.OnClickListener {

    public SwapsRecived.SwapRecived swapRecived;
    /**
     * Rows of the detail list in display order, with header rows and sticker rows mixed.
     */
    public ArrayList<SwapDetail> swapDetails = new ArrayList<SwapDetail>();
    /**
     * The buttons stay null unless onCreateView creates them for a new swap.
     */
    public Button acceptButton;
    public Button denyButton;

    /**
     * Static and taking the fragment, so AnswerCallback can call it. The builder uses the
     * fragment's activity, so the fragment must be attached.
     */
    public static void showError(SwapRecivedDetailFragment detailFragment, String message) {
        new AlertDialog.Builder(detailFragment.getActivity())
                .setTitle(LanguageManager.getInstance().translate("alert.generic.error"))
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The same key names the whole list in SwapRecivedListFragment; here it holds one
            // swap.
            swapRecived = (SwapsRecived.SwapRecived) getArguments().getSerializable("SWAPS_RECIVED");
        }
    }

    /**
     * A header row, then one row per sticker, shown by number when the loaded collection knows it.
     */
    public final void addDetails(String headerKey, ArrayList<Friends.StickerDetails> stickers) {
        // An empty or missing group adds nothing, not even its header.
        if (stickers == null || stickers.size() == 0) {
            return;
        }
        SwapDetail detail = new SwapDetail();
        detail.isHeader = true;
        // The header text is the translation of the key, upper-cased.
        detail.label = LanguageManager.getInstance().translate(headerKey).toUpperCase();
        swapDetails.add(detail);
        for (Friends.StickerDetails sticker : stickers) {
            // Codes are trimmed before the lookup, so surrounding spaces do not prevent a match.
            String label = sticker.codice.trim();
            MyApplication myApp = (MyApplication) getActivity().getApplication();
            // Without a loaded collection, or for a code the collection lacks, the trimmed code
            // itself is shown.
            if (myApp.collection != null) {
                c_2 jo = myApp.collection.getSticker(label);
                if (jo != null) {
                    label = myApp.collection.getStickerNumber(jo);
                }
            }
            detail = new SwapDetail();
            detail.isHeader = false;
            detail.label = label;
            swapDetails.add(detail);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        LinearLayout mainView = new LinearLayout(getActivity());
        mainView.setOrientation(LinearLayout.VERTICAL);
        // Clickable, so touches on empty parts stop at this view and do not reach views behind it.
        mainView.setClickable(true);

        // The proposer's row, as the received list shows it.
        ItemSwapRecived header = SwapRecivedListAdapter.newRow(getActivity());
        header.setItem(swapRecived);
        mainView.addView(header);

        // What the proposer gives, then what the proposer asks for.
        addDetails("zalletia.swapdetails.stickers.receive", swapRecived.proposte);
        addDetails("zalletia.swapdetails.stickers.give", swapRecived.richieste);
        // A height of 0 with weight 1 lets the list take the space left between the header row and
        // the buttons.
        ListView detailList = new ListView(getActivity());
        detailList.setAdapter(new SwapDetailAdapter(getActivity(), swapDetails));
        mainView.addView(detailList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // Only a new swap ("1") can still be answered.
        if (swapRecived.stato.equalsIgnoreCase("1")) {
            acceptButton = new Button(getActivity());
            acceptButton.setText(LanguageManager.getInstance().translate("alert.choice.swap_proceed"));
            // Both buttons share this fragment as their listener; onClick tells them apart by
            // identity.
            acceptButton.setOnClickListener(this);
            mainView.addView(acceptButton);

            denyButton = new Button(getActivity());
            denyButton.setText(LanguageManager.getInstance().translate("alert.choice.swap_cancel"));
            denyButton.setOnClickListener(this);
            mainView.addView(denyButton);
        }

        return mainView;
    }

    @Override
    public void onClick(View v) {
        CeloMancaServices services = CeloMancaServices.getInstance(getActivity());
        if (v == acceptButton) {
            // The action string given to AnswerCallback is passed to both tracking calls on
            // success.
            services.execute(new SwapAcceptCallback(services, swapRecived, services, new AnswerCallback("accepted")));
        } else if (v == denyButton) {
            services.execute(new DenySwap(services, swapRecived, services, new AnswerCallback("refused")));
        }
    }

    /**
     * Result of accepting or refusing: success is tracked and leaves the screen.
     */
    public class AnswerCallback implements CeloMancaServices.CallbackListener {
        /**
         * Either "accepted" or "refused", as onClick passes it.
         */
        public final String action;

        public AnswerCallback(String action) {
            this.action = action;
        }

        @Override
        public void onServiceUnavailable() {
            LanguageManager lanMan = LanguageManager.getInstance();
            AppHelper.showAlert(lanMan.translate("alert.generic.error"), lanMan.translate("error.label.service.maintenance"), "OK", null, null, null);
        }

        @Override
        public void onError(String errMessage) {
            // A detached fragment has no activity for the dialog, so the error is dropped.
            if (getActivity() != null) {
                showError(SwapRecivedDetailFragment.this, errMessage);
            }
        }

        @Override
        public void onSuccess(Object response) {
            // The screen name is the same one onResume tracks.
            AnalyticsTracker.trackCustomEvent("swap", action, "", 0L, "SASwapDetailsViewController");
            AnalyticsTracker.trackEvent("swap", action, null);

            // Popping the back stack returns to the screen beneath. A detached fragment has no
            // manager, so nothing is popped.
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                fm.popBackStack();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this.getActivity(), "SASwapDetailsViewController");
    }
}
