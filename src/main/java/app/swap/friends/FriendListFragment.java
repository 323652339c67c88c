/*
 * Shows the user's swap friends for the current collection. onCreateView inflates the layout, asks
 * CeloMancaServices for the collection's celoManca by SKU, and on success runs a
 * FindStickerFriends request with it. The nested callback turns each returned item into a Friends
 * bean, appends it to the shared friends field, binds the list adapter, toggles the empty-list
 * view and hides the loader. Both failure paths hide the loader and raise an alert. Tapping a row
 * reads friends and celoManca, so both requests must have finished before onItemClick can open
 * FriendDetailFragment.
 */
package app.swap.friends;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;
import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap_flow.beans.Friends;

import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;
import app.i18n.LanguageManager;
import app.login.callbacks.FindStickerFriends;
import swap.friend.detail.FriendDetailFragment;
import app.swap.friends.adapter.FriendListAdapter;

import java.util.ArrayList;

import m.a.a;
import m.a.c_2;

import org.json.JSONException;

/**
 * The fragment is its own friend list item listener, and the detail screen is built from both
 * public fields below when a row is tapped.
 */
public class FriendListFragment extends Fragment implements View.OnClickListener,
                                                             AdapterView.OnItemClickListener {

    // static final fields
    public static final int DEFAULT_STATE = 0;

    //class fields
    public ArrayList<Friends> friends;
    /**
     * Stays null until the first service request succeeds; onItemClick passes its string form to
     * the detail screen.
     */
    public c_2 celoManca;

    public FriendListFragment() {
        // Starts empty so onItemClick and the adapter can use the list before any response
        // arrives; this class only appends to it.
        friends = new ArrayList<Friends>();
        celoManca = null;
    }

    //- show error
    public static void showError(FriendListFragment friendListFragment, String message) {
        // Skip the dialog when the fragment is no longer attached to an activity.
        if(friendListFragment.getActivity() == null || !friendListFragment.isAdded()) {
            return;
        }
        // The dialog is built on the fragment's activity, which the guard above has checked, and
        // its OK button gets a FriendListOkListener for this fragment.
        new AlertDialog.Builder(friendListFragment.getActivity())
                .setTitle(LanguageManager.getInstance().translate("alert.generic.error"))
                .setMessage(message)
                .setPositiveButton("OK", new FriendListOkListener(friendListFragment))
                .show();
    }
    //- hide spinner
    public static void hideLoader(FriendListFragment friendListFragment) {
        // Called from service callbacks, so it does nothing when the fragment has no view or is
        // detached, and also when the spinner view is missing.
        if(friendListFragment.getView() != null && friendListFragment.isAdded()) {
            View uiLoader = friendListFragment.getView().findViewById(R.id.collection_spinning_loader);
            if(uiLoader != null) {
                // INVISIBLE keeps the spinner's layout space, unlike the GONE used for the
                // empty-state view.
                uiLoader.setVisibility(View.INVISIBLE);
            }
        }
    }

    // lifecycle methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View mainView = inflater.inflate(R.layout.fragment_swap_area_swap_flow, container, false);

        // show uiLoader
        if(this.getView() != null && this.isAdded()) {
            View uiLoader = this.getView().findViewById(R.id.collection_spinning_loader);
            if(uiLoader != null) {
                uiLoader.setVisibility(View.VISIBLE);
            }
        }

        // configure friend list
        final ListView friendList = (ListView) mainView.findViewById(R.id.swap_friend_list);
        // Rows are resolved by position in friends, so the adapter must be built on that same
        // list, as the success callback does.
        friendList.setOnItemClickListener(this);

        // pre configure empty list info
        final View emptyFriendList = mainView.findViewById(R.id.swap_empty_friend_list);
        // Stays hidden while loading; the friend lookup callback shows it only when the
        // accumulated list is empty.
        emptyFriendList.setVisibility(View.INVISIBLE);

        // get Collections
        final MyApplication myApp = (MyApplication)this.getActivity().getApplication();
        // Without an application collection no request is made, so the list gets no adapter and
        // the empty view stays hidden.
        if(myApp != null && myApp.collection != null) {
            // The SKU is the only key given to the first request.
            String sku = myApp.collection.getSku();

            // get CeloManca
            CeloMancaServices.getInstance(this.getActivity()).getCeloManca(sku, new CeloMancaServices.CallbackListener() {
                @Override
                public void onServiceUnavailable() {
                    // hide loader
                    hideLoader(FriendListFragment.this);

                    LanguageManager lanMan = LanguageManager.getInstance();
                    // Maintenance goes through AppHelper.showAlert with a translated title and
                    // message, whereas errors use showError and this fragment's own dialog.
                    AppHelper.showAlert(lanMan.translate("alert.generic.error"), lanMan.translate("error.label.service.maintenance"), "OK", null, null, null);
                }

                @Override
                public void onError(String errMessage) {
                    // hide loader
                    hideLoader(FriendListFragment.this);

                    // show error
                    showError(FriendListFragment.this, errMessage);
                }

                @Override
                public void onSuccess(Object obj) {
                    // A null result ends the flow here, without hiding the loader or binding the
                    // list.
                    if (obj != null) {

                        // create JsonObject from data
                        celoManca = (c_2) obj;

                        // find swap friends
                        CeloMancaServices services = CeloMancaServices.getInstance(FriendListFragment.this.getActivity());
                        // The friend lookup is chained inside the first success callback because
                        // FindStickerFriends is built with the celoManca just stored.
                        services.execute(new FindStickerFriends(services,
                                celoManca,
                                services,
                                new CeloMancaServices.CallbackListener() {
                                    @Override
                                    public void onServiceUnavailable() {
                                        // hide loader
                                        hideLoader(FriendListFragment.this);

                                        LanguageManager lanMan = LanguageManager.getInstance();
                                        AppHelper.showAlert(lanMan.translate("alert.generic.error"), lanMan.translate("error.label.service.maintenance"), "OK", null, null, null);
                                    }

                                    @Override
                                    public void onError(String errMessage) {
                                        // hide loader
                                        hideLoader(FriendListFragment.this);

                                        // show error
                                        showError(FriendListFragment.this, errMessage);
                                    }

                                    @Override
                                    public void onSuccess(Object obj) {
                                        a json = (a)obj;

                                        // lookup results & create valid friends
                                        if(json != null) {
                                            try {
                                                // Each element's string form is mapped to a Friends
                                                // bean by CeloMancaServices.fromJson and appended in
                                                // response order; for example, three elements add
                                                // three friends after any already held.
                                                if (json.length() != 0) {
                                                    for (int i = 0; i < json.length(); i++) {

                                                        // parse friend from array item
                                                        Friends friend = (Friends) CeloMancaServices.fromJson(json.get(i).toString(), Friends.class);
                                                        FriendListFragment.this.friends.add(friend);
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                // A parse failure stops the loop but keeps the
                                                // friends added so far, and the adapter and empty
                                                // view are still updated below.
                                                e.printStackTrace();
                                            }
                                        }
                                        // setup adapter
                                        ListAdapter adapter = friendList.getAdapter();
                                        // An adapter already on the list is reused; either way
                                        // setFriends below hands it the current friends list.
                                        if(adapter == null) {
                                            // create new adapter
                                            adapter = new FriendListAdapter(FriendListFragment.this.getActivity(), FriendListFragment.this.friends);

                                            // set adapter
                                            friendList.setAdapter(adapter);
                                        }
                                        ((FriendListAdapter)adapter).setFriends(FriendListFragment.this.friends);

                                        // hide if necessary
                                        if(FriendListFragment.this.friends.size() == 0) {
                                            // Tests the whole accumulated list, so a null or empty
                                            // response with no earlier friends shows the empty
                                            // message.
                                            emptyFriendList.setVisibility(View.VISIBLE);
                                        } else {
                                            emptyFriendList.setVisibility(View.GONE);
                                        }

                                        // hide loader
                                        hideLoader(FriendListFragment.this);
                                    }
                                })
                        );
                    }
                }
            });
        }
        return mainView;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        // The screen is reported on every resume, not only on first creation.
        super.onResume();

        // track screen
        AnalyticsTracker.trackScreen(this.getActivity(),"SAFriendListViewController");
    }

    /**
     * Item cell click listener
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes friends directly, matching the adapter built over the same list.
        Friends friend = this.friends.get(position);
        c_2 celoManca = this.celoManca;

        // save detail friend info in bundle and move forward
        Fragment newFragment = new FriendDetailFragment();
        Bundle detailBundle = new Bundle();
        detailBundle.putSerializable("FRIEND_DETAIL", friend);
        // The Bundle carries celoManca as a string, read from the field set by the first request.
        detailBundle.putString("CELO_MANCA", celoManca.toString());
        newFragment.setArguments(detailBundle);

        FragmentManager fm = this.getFragmentManager();
        // The back stack entry is assembled directly as a BackStackRecord on this fragment's
        // manager and committed below.
        BackStackRecord transaction = new BackStackRecord(fm);
        // fade transition
        transaction.mTransition = 4099;

        // show detail fragment
        transaction.doAddOp(R.id.swap_area, newFragment, "FRIEND_DETAIL", 1);
        // The entry shares the detail fragment's tag, and popping it returns to this list.
        transaction.addToBackStack("FRIEND_DETAIL");
        // Commits even after the activity has saved state, accepting that the transaction may be
        // lost on restore.
        transaction.commitAllowingStateLoss();
    }
}
