/*
 * Shows the stickers exchanged with one friend and lets the user request the swap. onCreate reads
 * the friend from the arguments. onCreateView rebuilds swapDetails as a receive section and a give
 * section, each with a header row, and binds the rows to the list adapter and the friend header
 * view. Tapping the contact button opens a confirmation dialog whose proceed handler,
 * ConfirmSwapListener, uses hideLoader and removeFragment from here once the request completes.
 */
package swap.friend.detail;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.analytics.AnalyticsTracker;
import app.i18n.LanguageManager;

import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;
import com.weltaren.collectors.collection.swap_area.fragments.swap_flow.view_beans.ItemFriend;
import com.weltaren.common.data.Collection;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans.SwapDetail;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap_flow.beans.Friends;

import java.util.ArrayList;
import java.util.HashMap;

import m.a.c_2;
import m.a.d_2;

import org.json.JSONException;

import swap.area.swap.adapter.SwapDetailAdapter;

/**
 * The fragment that shows the stickers to swap with a friend.
 */
public class FriendDetailFragment extends Fragment implements View.OnClickListener {

    public static final int DEFAULT_STATE = 0;

    /**
     * Set from the FRIEND_DETAIL argument in onCreate and read by onCreateView and
     * ConfirmSwapListener; stays null when no arguments were supplied.
     */
    public Friends friend;
    /**
     * Rows for the list adapter, cleared and rebuilt on every onCreateView so a recreated view
     * does not duplicate rows.
     */
    public ArrayList<SwapDetail> swapDetails = new ArrayList<>();

    /**
     * Static so callbacks holding only a fragment reference can use it; it does nothing while the
     * fragment has no view or is detached.
     */
    public static void hideLoader(FriendDetailFragment fragment) {
        if (fragment.getView() != null && fragment.isAdded()) {
            View vCollectionLoader = fragment.getView().findViewById(R.id.collection_spinning_loader);
            if (vCollectionLoader != null) vCollectionLoader.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.contact_friend) {
            // Without friend_user_details there is no nickname for the message, so no dialog
            // opens.
            if (friend.friend_user_details != null) {
                String nickname = friend.friend_user_details.nickname;
                // The placeholder is replaced literally: if the translation were "Swap with
                // [NICKNAME_PLACEHOLDER]?" and the nickname "kit42", the message would be "Swap
                // with kit42?".
                String message = LanguageManager.getInstance().translate("alert.message.swap_start").replace("[NICKNAME_PLACEHOLDER]", nickname);

                new AlertDialog.Builder(getActivity()).setTitle(LanguageManager.getInstance().translate("alert.generic.info"))
                        .setMessage(message)
                        .setPositiveButton(LanguageManager.getInstance().translate("alert.choice.swap_proceed"), new ConfirmSwapListener(this))
                        .setNegativeButton(LanguageManager.getInstance().translate("alert.choice.swap_cancel"), new CancelSwapListener(this)).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // getSerializable returns null when the key is absent, which leaves friend null.
            this.friend = (Friends) getArguments().getSerializable("FRIEND_DETAIL");
        }

        if (getArguments() != null) {
            // The loop reads one object. After the opening brace, each pass reads a key, accepts
            // ':', '=' or '=>' as the separator and reads a value. It then expects ',' or ';'
            // before the next key, or '}' to finish.
            try {
                // Parses the CELO_MANCA argument as a JSON object; the parsed values are not used.
                String celoManca = getArguments().getString("CELO_MANCA");
                d_2 tokener = new d_2(celoManca);
                HashMap<String, Object> values = new HashMap<>();
                if (tokener.nextClean() != '{') {
                    throw tokener.syntaxError("A JSONObject text must begin with '{'");
                }
                while (true) {
                    char current = tokener.nextClean();
                    if (current == '\0') {
                        throw tokener.syntaxError("A JSONObject text must end with '}'");
                    }
                    if (current == '}') {
                        // Each return in this loop leaves onCreate directly; parsing is its last
                        // step, so nothing after it is skipped.
                        return;
                    }
                    tokener.back();
                    String key = tokener.nextValue().toString();
                    char separator = tokener.nextClean();
                    // After '=', a following '>' is consumed so that '=>' counts as one separator;
                    // any other character is put back for the value.
                    if (separator == '=') {
                        if (tokener.next() != '>') {
                            tokener.back();
                        }
                    } else if (separator != ':') {
                        throw tokener.syntaxError("Expected a ':' after a key");
                    }
                    values.put(key, tokener.nextValue());
                    char next = tokener.nextClean();
                    if (next != ',' && next != ';') {
                        if (next != '}') {
                            throw tokener.syntaxError("Expected a ',' or '}'");
                        }
                        return;
                    }
                    // After a separator, an immediate '}' ends the object, so input such as {a:1,}
                    // is accepted.
                    if (tokener.nextClean() == '}') {
                        return;
                    }
                    tokener.back();
                }
            } catch (JSONException e) {
                // Malformed text only prints a stack trace, and friend has already been set above,
                // so the fragment still works.
                e.printStackTrace();
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onCreateView(inflater, viewGroup, savedInstanceState);

        View view = null;

        // Inflated without attaching, since the framework adds the returned view to viewGroup
        // itself.
        view = inflater.inflate(R.layout.fragment_friend_detail, viewGroup, false);

        // Prepare list of swap details.
        swapDetails.clear();
        // The receive section always comes before the give section. A section is added only when
        // its list is non-empty, so a friend with nothing to give yields no give header.
        if (this.friend != null && this.friend.sticker_receive_list.size() != 0) {
            SwapDetail header = new SwapDetail();
            header.isHeader = true;
            header.label = LanguageManager.getInstance().translate("zalletia.swapdetails.stickers.receive");
            swapDetails.add(header);

            for (Friends.StickerDetails stickerDetails : this.friend.sticker_receive_list) {
                // Codes are trimmed before lookup. When the app's collection knows the sticker,
                // its display number replaces the code; otherwise the trimmed code is shown as is.
                String code = stickerDetails.codice.trim();

                Collection collection = ((MyApplication) getActivity().getApplication()).collection;
                if (collection != null) {
                    c_2 sticker = collection.getSticker(code);
                    if (sticker != null)
                        code = collection.getStickerNumber(sticker);
                }

                SwapDetail swapDetail = new SwapDetail();
                swapDetail.isHeader = false;
                swapDetail.label = code;
                swapDetails.add(swapDetail);
            }
        }

        if (this.friend != null && this.friend.sticker_give_list.size() != 0) {
            SwapDetail header = new SwapDetail();
            header.isHeader = true;
            header.label = LanguageManager.getInstance().translate("zalletia.swapdetails.stickers.give");
            swapDetails.add(header);

            for (Friends.StickerDetails stickerDetails : this.friend.sticker_give_list) {
                String code = stickerDetails.codice.trim();

                Collection collection = ((MyApplication) getActivity().getApplication()).collection;
                if (collection != null) {
                    c_2 sticker = collection.getSticker(code);
                    if (sticker != null)
                        code = collection.getStickerNumber(sticker);
                }

                SwapDetail swapDetail = new SwapDetail();
                swapDetail.isHeader = false;
                swapDetail.label = code;
                swapDetails.add(swapDetail);
            }
        }

        View contentView = (view == null ? getView() : view);
        if (contentView != null) {
            contentView.findViewById(R.id.contact_friend).setOnClickListener(this);

            ListView listView = (ListView) contentView.findViewById(R.id.friend_detail_list);
            ListAdapter listAdapter = listView.getAdapter();

            // A fresh view has no adapter yet, so one is created; in either case setSwapDetails
            // then hands the rebuilt rows to it.
            if (listAdapter == null) {
                listAdapter = new SwapDetailAdapter(getActivity(), swapDetails);
                listView.setAdapter(listAdapter);
            }

            SwapDetailAdapter swapDetailAdapter = (SwapDetailAdapter) listAdapter;
            swapDetailAdapter.setSwapDetails(swapDetails);

            ItemFriend vFriendDetail = (ItemFriend) contentView.findViewById(R.id.item_friend_header);
            // Status and arrow are hidden before setItem binds the friend, so only the friend's
            // own details show in the header.
            vFriendDetail.findViewById(R.id.status).setVisibility(View.INVISIBLE);
            vFriendDetail.findViewById(R.id.arrow_right).setVisibility(View.INVISIBLE);
            vFriendDetail.setItem(this.friend);
        }

        // always hide default collecton loader
        View vCollectionLoader = view.findViewById(R.id.collection_spinning_loader);
        // ConfirmSwapListener later shows this loader while a swap request runs, and hideLoader
        // hides it again.
        vCollectionLoader.setVisibility(View.INVISIBLE);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Screen tracking.
        AnalyticsTracker.trackScreen(getActivity(), "SAFriendDetailsViewController");
    }

    /**
     * Removes the fragment tagged fragmentName from the activity's support fragment manager
     * through a new transaction; if no fragment has that tag, nothing is committed.
     */
    public void removeFragment(String fragmentName) {

        try {
            if (!(getActivity().getSupportFragmentManager().findFragmentByTag(fragmentName) == null)) {

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                BackStackRecord transaction = new BackStackRecord(fragmentManager);
                transaction.remove(getActivity().getSupportFragmentManager().findFragmentByTag(fragmentName));
                transaction.commit();
            }

        } catch (Exception e) {

        }
    }
}
