/*
 * Shows one swap the user has sent. onCreate reads the SwapSent bean from the SWAPS_SENT argument,
 * and onCreateView turns it into a flat list of rows: a header followed by one row per given
 * sticker, then another header and one row per requested sticker. Each sticker code is replaced by
 * its collection number when the application's collection knows the code, and the status fields
 * choose which state container and message appear. The buttons resend the swap email through
 * SentResendMailCallback or, after a yes/no confirmation, go to ProceedSentSwapClickListener or
 * CancelSentClickListener.
 */
package app.swap.sent;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;
import com.weltaren.collectors.collection.swap_area.fragments.swap.view_beans.ItemSwapSent;
import com.weltaren.collectors.customText.HMediumTextView;
import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans.SwapDetail;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans.SwapsSent;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap_flow.beans.Friends;

import app.analytics.AnalyticsTracker;
import app.i18n.LanguageManager;
import m.a.c_2;
import swap.area.swap.adapter.SwapDetailAdapter;

import java.util.ArrayList;

/**
 * swapSent must be set from the arguments before onCreateView runs, since both it and onClick
 * dereference it.
 */
public class SwapSentDetailFragment extends Fragment implements View.OnClickListener {

    //static final fields
    public static final int DEFAULT_STATE = 0;

    //class fields
    public ArrayList<SwapDetail> swapDetails = new ArrayList<SwapDetail>();
    /**
     * Set in onCreate from the SWAPS_SENT argument; onCreateView and the email button read it
     * without a null check.
     */
    public SwapsSent.SwapSent swapSent;

    //- show error
    public static void showError(SwapSentDetailFragment detailFragment, String message) {
        // Builds the dialog on the fragment's activity, so callers check getActivity first, as
        // SwapCancelCallback does.
        new AlertDialog.Builder(detailFragment.getActivity())
                .setTitle(LanguageManager.getInstance().translate("alert.generic.error"))
                .setMessage(message)
                .setPositiveButton("OK", new SwapSentOkListener(detailFragment))
                .show();
    }

    // button listener
    @Override
    public void onClick(View v) {
        // check ID
        int id = v.getId();
        // Only the two buttons registered in onCreateView reach this switch; any other id does
        // nothing.
        switch(id) {
            // The email is requested by the swap's uid, and the result goes to
            // SentResendMailCallback holding this fragment.
            case R.id.send_email_button: {
                // send swap email
                CeloMancaServices.getInstance(getActivity()).sendSwapEmail(swapSent.uid, new SentResendMailCallback(this));
                break;
            }
            case R.id.cancel_swap_button: {
                // ask for confirmation
                if(swapSent != null) {
                    // Yes goes to ProceedSentSwapClickListener and no to CancelSentClickListener,
                    // both given this fragment; nothing is sent until one is chosen.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(LanguageManager.getInstance().translate("alert.generic.info"))
                            .setMessage(LanguageManager.getInstance().translate("zalletia.alert.cancel_swap_message"))
                            .setPositiveButton(LanguageManager.getInstance().translate("button.yes"), new ProceedSentSwapClickListener(this))
                            .setNegativeButton(LanguageManager.getInstance().translate("button.no"), new CancelSentClickListener(this))
                            .show();
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments swapSent stays null.
        if(getArguments() != null) {

            // retrieve arguments
            swapSent = (SwapsSent.SwapSent) getArguments().getSerializable("SWAPS_SENT");
        }
    }

    // lifecycle methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View mainView = inflater.inflate(R.layout.fragment_swap_area_swap_sent_detail, container, false);

        // register listeners
        mainView.findViewById(R.id.send_email_button).setOnClickListener(this);
        // Both buttons share this fragment's onClick, which dispatches by view id.
        mainView.findViewById(R.id.cancel_swap_button).setOnClickListener(this);

        // check for proposta and richiesta arrays
        if(swapSent.proposte != null &&
                swapSent.proposte.size() != 0) {
            // header
            SwapDetail detail = new SwapDetail();
            // Each section starts with a row marked isHeader whose label is the upper-cased
            // translated title.
            detail.isHeader = true;
            detail.label = LanguageManager.getInstance().translate("zalletia.swapdetails.stickers.give").toUpperCase();
            this.swapDetails.add(detail);
            for(Friends.StickerDetails sticker : this.swapSent.proposte) {

                // get label
                String label = sticker.codice.trim();
                // The trimmed code is the fallback label; getStickerNumber replaces it only when
                // the application has a collection and getSticker finds the code, so an unknown
                // code is shown exactly as sent, minus surrounding spaces.
                MyApplication myApp = (MyApplication)getActivity().getApplication();
                if(myApp.collection != null) {
                    c_2 jo = myApp.collection.getSticker(label);
                    if (jo != null) {
                        label = myApp.collection.getStickerNumber(jo);
                    }
                }

                // append detail
                detail = new SwapDetail();
                detail.isHeader = false;
                detail.label = label;
                this.swapDetails.add(detail);
            }
        }
        // Requested stickers get the same header-plus-rows treatment after the given ones; for
        // example, 2 given and 3 requested yield 7 rows: header, 2 rows, header, 3 rows. An empty
        // or null list adds no header.
        if(swapSent.richieste != null && swapSent.richieste.size() != 0) {
            // header
            SwapDetail detail = new SwapDetail();
            detail.isHeader = true;
            detail.label = LanguageManager.getInstance().translate("zalletia.swapdetails.stickers.receive").toUpperCase();
            this.swapDetails.add(detail);
            for(Friends.StickerDetails sticker : this.swapSent.richieste) {

                // get label
                String label = sticker.codice.trim();
                MyApplication myApp = (MyApplication)getActivity().getApplication();
                if(myApp.collection != null) {
                    c_2 jo = myApp.collection.getSticker(label);
                    if (jo != null) {
                        label = myApp.collection.getStickerNumber(jo);
                    }
                }

                // append detail
                detail = new SwapDetail();
                detail.isHeader = false;
                detail.label = label;
                this.swapDetails.add(detail);
            }
        }
        // Both state containers start GONE with the status label visible; each branch below shows
        // at most one container and sets the message.
        if(mainView != null) {
            // get bar status label
            HMediumTextView statusLabel = (HMediumTextView) mainView.findViewById(R.id.swap_status);

            // setup outgoing container
            mainView.findViewById(R.id.in_progress_state_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.pending_state_container).setVisibility(View.GONE);
            statusLabel.setVisibility(View.VISIBLE);

            // update header state
            if(swapSent.stato.equalsIgnoreCase("4")) {
                // For state "4" the receiver's closed flag is tested first, so if both flags are
                // "1" the in-progress message wins; if neither is "1" the label keeps the text
                // from the layout.
                if (swapSent.chiuso_ricevente.equalsIgnoreCase("1")) {
                    // "in progress" status
                    mainView.findViewById(R.id.in_progress_state_container).setVisibility(View.VISIBLE);
                    statusLabel.setText(LanguageManager.getInstance().translate("zalletia.swapdetails.status.in_progress_message"));
                } else if (swapSent.chiuso_proponente.equalsIgnoreCase("1")) {
                    // closed status
                    statusLabel.setText(LanguageManager.getInstance().translate("zalletia.swapdetails.status.closed_message"));
                }
            } else if(swapSent.stato.equalsIgnoreCase("2")) {

                // "in progress" status
                mainView.findViewById(R.id.in_progress_state_container).setVisibility(View.VISIBLE);

                // set message
                statusLabel.setText(LanguageManager.getInstance().translate("zalletia.swapdetails.status.in_progress_message"));
            } else if(swapSent.stato.equalsIgnoreCase("1")) {
                statusLabel.setText(LanguageManager.getInstance().translate("zalletia.swapdetails.status.outgoing_pending_message"));

                // show pending info
                mainView.findViewById(R.id.pending_state_container).setVisibility(View.VISIBLE);
            } else {
                // regular status mode
                statusLabel.setVisibility(View.VISIBLE);
                // Any state other than "1", "2" or "4" takes its text from getStatusLabelByStatus.
                statusLabel.setText(this.swapSent.getStatusLabelByStatus());

                // hide "in progress" status
                mainView.findViewById(R.id.in_progress_state_container).setVisibility(View.GONE);
            }

            // setup detail adapter
            ListView theDetail = (ListView) mainView.findViewById(R.id.swap_detail_list);
            // An adapter already on the list is reused; in both cases setSwapDetails then gives it
            // the rows built above.
            ListAdapter adapter = theDetail.getAdapter();
            if(adapter == null) {
                adapter = new SwapDetailAdapter(getActivity(), this.swapDetails);
                theDetail.setAdapter(adapter);
            }
            ((SwapDetailAdapter)adapter).setSwapDetails(this.swapDetails);

            // configure view
            ItemSwapSent item = (ItemSwapSent)mainView.findViewById(R.id.swap_sent_header);
            // The header item's status and arrow views are made INVISIBLE, keeping their space,
            // before setItem fills the item from swapSent.
            item.findViewById(R.id.sent_status).setVisibility(View.INVISIBLE);
            item.findViewById(R.id.arrow_right).setVisibility(View.INVISIBLE);

            // set info
            item.setItem(this.swapSent);
        }

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // track screen
        AnalyticsTracker.trackScreen(this.getActivity(),"SASwapDetailsViewController");
    }
}
