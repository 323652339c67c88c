/*
 * Shows a ranking list and the user's own standing. onCreateView reads the arguments, binds a
 * RankingAdapter over the initial list, then fills a fresh RankingTask with email, collection id,
 * country, limit and range and starts it behind a spinner. The task reports back to onSuccess or
 * onFailure, which hide the spinner. On success, the adapter gets the server's top list plus the
 * user's entry to highlight, and one of two panels shows the user's position. The guest panel
 * appears in onResume for users who are not logged in, and a click on it leads to the login
 * screen.
 */
package d.i.a.ranking;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.i18n.LanguageManager;

import com.weltaren.collectors.BaseFragmentActivity;
import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;
import com.weltaren.collectors.loginsystem.LoginFactory;
import com.weltaren.collectors.ranking.RankingActivity;
import com.weltaren.collectors.ranking.RankingBean;
import com.weltaren.collectors.ranking.RankingPosition;
import com.weltaren.common.data.Collection;
import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;
import com.weltaren.icalciatori.fragments.login.panini_passport.beans.UserBean;
import auth.AuthService;
import app.country.Countries;

import java.util.ArrayList;
import java.util.List;

/**
 * The task's listener is this fragment, so its results arrive through the two RankingListener
 * callbacks.
 */
public class RankingFragment extends Fragment implements RankingApi.RankingListener {

    public static final String TAG = RankingFragment.class.getSimpleName();

    /**
     * Assigned by each RankingAdapter constructor of this fragment; getView inflates rows with
     * whichever instance was set last.
     */
    public LayoutInflater inflater = null;

    //Container variables
    public RelativeLayout guestContainer;
    public RelativeLayout lowRankingContainer;
    public RelativeLayout topRankingContainer;

    public TextView titleView;

    /**
     * Default of 10, overridden by the TOP_POSITION_TAG argument. It is sent as the request limit
     * and is also the threshold that picks the top or the low panel in onSuccess.
     */
    public int topPositionLimit = 10;

    //Ranking list
    public ListView listView = null;
    /**
     * Both labels are format strings filled through String.format; a translation without a format
     * specifier shows no number.
     */
    public String positionLabel = null;
    public String scannedLabel = null;

    //My position
    public int myPosition = 0;
    public int myTotalScans = 0;

    public List<RankingPosition> rankingList = new ArrayList<>();
    public RankingAdapter adapter = null;

    public String title = null;

    /**
     * Stays null unless the DATA_TYPE_TAG argument holds a range; only LAST_MONTH turns on the
     * task's lastMonth flag.
     */
    public RankingActivity.RANKING_RANGE rangeType = null;

    public RankingTask task = new RankingTask();

    /**
     * Taken only from the USER_STATUS_TAG argument, independently of the login-handler check that
     * sets the task email.
     */
    public boolean userLogged = false;

    public View rootView = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_generic_ranking, null);

        Bundle bundle = getArguments();

        if (bundle != null) {
            title = bundle.getString("TITLE_TAG");
            if (bundle.getSerializable(("DATA_TAG")) != null) {
                rankingList = (List<RankingPosition>) bundle.getSerializable("DATA_TAG");
            }
            if (bundle.getSerializable("DATA_TYPE_TAG") != null) {
                // A value of another type fails the cast here and leaves rangeType null, which
                // requests the overall ranking.
                try {
                    rangeType = (RankingActivity.RANKING_RANGE) bundle.getSerializable("DATA_TYPE_TAG");
                } catch (Exception e) {
                    // keep the current range type
                }
            }
            userLogged = bundle.getBoolean("USER_STATUS_TAG", false);
            // Presence is tested with getSerializable, which also sees an int stored under the
            // key, before it is read with getInt.
            if (bundle.getSerializable("TOP_POSITION_TAG") != null) {
                try {
                    topPositionLimit = bundle.getInt("TOP_POSITION_TAG");
                } catch (Exception e) {
                    String debug = e.getLocalizedMessage();
                }
            }
        }

        positionLabel = LanguageManager.getInstance().translate("label.ranking.item.list.position");
        scannedLabel = LanguageManager.getInstance().translate("label.ranking.item.list.scanned.number");

        guestContainer = (RelativeLayout) rootView.findViewById(R.id.fragment_ranking_my_position_guest_container);
        lowRankingContainer = (RelativeLayout) rootView.findViewById(R.id.fragment_ranking_my_position_logged_low_ranking_container);
        topRankingContainer = (RelativeLayout) rootView.findViewById(R.id.fragment_ranking_my_position_logged_top_ranking_container);

        // All three panels start hidden: onResume shows the guest panel, and onSuccess shows one
        // of the other two.
        guestContainer.setVisibility(View.GONE);
        guestContainer.setOnClickListener(new CloseClickListener(this));
        lowRankingContainer.setVisibility(View.GONE);
        topRankingContainer.setVisibility(View.GONE);

        listView = (ListView) rootView.findViewById(R.id.fragment_ranking_list);
        titleView = (TextView) rootView.findViewById(R.id.fragment_ranking_title);

        // Built over the argument list so rows appear before the network answer; the constructor
        // also sets the fragment's inflater used by getView.
        adapter = new RankingAdapter(rankingList, null);

        listView.setAdapter(adapter);

        // A new task each time the view is created, because an AsyncTask instance can be executed
        // only once.
        task = new RankingTask();

        BaseFragmentActivity baseActivity = (BaseFragmentActivity) getActivity();

        AuthService loginHandler = LoginFactory.getInstance().getLoginHandler();
        //if there is a login handler and the user is logged in
        if ((loginHandler != null) && loginHandler.isLoggedIn()) {
            final UserBean user = PaniniPassport.getInstance(getActivity()).loadUserInfo();
            task.email = user.email;
        }

        MyApplication collectorsApplication = (MyApplication) baseActivity.getApplication();

        Collection data = collectorsApplication.collection;

        // Without a collection in the application, collectionId stays null and is left out of the
        // request.
        if (data != null) {
            task.collectionId = data.getCollectionIdValue();
        }

        String country = Countries.getInstance().selectedCountry;

        // An empty country leaves task.country null, so the URL carries no country parameter.
        if (!TextUtils.isEmpty(country)) {
            task.country = country;
        }

        task.limit = topPositionLimit;

        task.listener = this;
        // A null range gives false, so the overall ranking is requested.
        task.lastMonth = rangeType != null && rangeType == RankingActivity.RANKING_RANGE.LAST_MONTH;

        // The spinner shown here is hidden by hideSpinner in both callbacks.
        if (rootView.findViewById(R.id.inner_spinning_loader) != null) {
            rootView.findViewById(R.id.inner_spinning_loader).setVisibility(View.VISIBLE);
        }
        task.execute();

        return rootView;
    }

    @Override public void onResume() {
        super.onResume();
        titleView.setText(title);
        if (!userLogged) {
            guestContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On failure the list keeps its initial data and the panels stay as they were.
     */
    @Override public void onFailure(String error) {
        hideSpinner();
    }

    @Override public void onSuccess(RankingBean ranking) {
        hideSpinner();
        // The adapter is created in onCreateView before the task starts, so the else branch is the
        // usual path; only that branch also sets the entry that getView highlights.
        if (adapter == null) {
            adapter = new RankingAdapter(ranking.getTop_ranking(), null);
        } else {
            adapter.items = ranking.getTop_ranking();
            adapter.highlighted = ranking.getMy_position();
        }
        // Resetting the adapter and notifying redraws the list with the new items.
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Any exception while filling the panels is swallowed, after the list has already been
        // updated.
        try {
            // For guests this block is skipped, so the guest panel shown in onResume stays
            // visible.
            if (userLogged && ranking.getMy_position() != null) {
                myPosition = ranking.getMy_position().getPosition();
                myTotalScans = ranking.getMy_position().getTotal_scans();
                guestContainer.setVisibility(View.GONE);
                // With the default limit of 10, position 7 shows the top panel with only a label,
                // while position 15 shows the low panel with a full row.
                if (myPosition <= topPositionLimit) {
                    topRankingContainer.setVisibility(View.VISIBLE);
                    // This local label shadows the field and translates the same key again.
                    String positionLabel = LanguageManager.getInstance()
                            .translate("label.ranking.item.list.position");
                    String myPositionStr = String.valueOf(myPosition);
                    // For position 7 the label is formatted with "7".
                    String positionText = String.format(positionLabel, myPositionStr);
                    ((TextView) topRankingContainer.findViewById(R.id.fragment_ranking_my_position_logged_top_ranking_label))
                            .setText(positionText);
                } else {
                    lowRankingContainer.setVisibility(View.VISIBLE);
                    TextView bigPositionView = (TextView) lowRankingContainer.findViewById(R.id.ranking_list_item_big_position);
                    TextView positionView = (TextView) lowRankingContainer.findViewById(R.id.ranking_list_item_position);
                    TextView nicknameView = (TextView) lowRankingContainer.findViewById(R.id.ranking_list_item_nickname);
                    TextView scansView = (TextView) lowRankingContainer.findViewById(R.id.ranking_list_item_num_of_cards);

                    bigPositionView.setText(String.valueOf(myPosition));
                    bigPositionView.setTextColor(ContextCompat.getColor(getContext(), R.color.white_panini_color));

                    positionView.setText(String.format(positionLabel, String.valueOf(ranking.getMy_position().getPosition())));
                    positionView.setTextColor(ContextCompat.getColor(getContext(), R.color.white_panini_color));

                    // The nickname comes from the passport's loaded user; with no user the field
                    // shows an empty string.
                    final UserBean user = PaniniPassport.getInstance(getActivity()).user;
                    final String nickName = user != null ? user.nickname : "";
                    nicknameView.setText(nickName);
                    nicknameView.setTextColor(ContextCompat.getColor(getContext(), R.color.white_panini_color));

                    scansView.setText(String.format(scannedLabel, String.valueOf(myTotalScans)));
                    scansView.setTextColor(ContextCompat.getColor(getContext(), R.color.white_panini_color));
                }
            }
        } catch (Exception e) {
            String debug = TAG + " - " + e.getLocalizedMessage();
        }
    }

    /**
     * Looks the loader up on each call and does nothing if the layout has none.
     */
    public final void hideSpinner() {
        if (rootView.findViewById(R.id.inner_spinning_loader) != null) {
            rootView.findViewById(R.id.inner_spinning_loader).setVisibility(View.GONE);
        }

    }

    /**
     * Backs the ListView with RankingPosition rows, recycling row views through a RowHolder stored
     * in each view's tag.
     */
    public class RankingAdapter extends BaseAdapter {

        public List<RankingPosition> items = new ArrayList<>();
        public RankingPosition highlighted = null;

        /**
         * Calls getActivity, so the fragment must be attached when an adapter is built.
         */
        public RankingAdapter(List rankingList, CloseClickListener data) {
            items = rankingList;
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list gives zero rows, so getView is never asked for a row.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            RowHolder holder;
            // A new row is inflated only when no recycled view is offered; a recycled row reuses
            // the holder from its tag and skips the view lookups.
            if (vi == null) {
                vi = inflater.inflate(R.layout.ranking_list_item, null);
                holder = new RowHolder();

                holder.container = (LinearLayout) vi.findViewById(R.id.ranking_list_item_main_container);
                holder.bigPosition = (TextView) vi.findViewById(R.id.ranking_list_item_big_position);
                holder.position = (TextView) vi.findViewById(R.id.ranking_list_item_position);
                holder.nickname = (TextView) vi.findViewById(R.id.ranking_list_item_nickname);
                holder.cardCount = (TextView) vi.findViewById(R.id.ranking_list_item_num_of_cards);

                vi.setTag(holder);
            } else {
                holder = (RowHolder) vi.getTag();
            }

            RankingPosition rankingItem = items.get(position);
            holder.bigPosition.setText(String.valueOf(rankingItem.getPosition()));
            holder.position.setText(String.format(positionLabel, String.valueOf(rankingItem.getPosition())));
            holder.nickname.setText(rankingItem.getNickname());
            String cardsCount = String.format(scannedLabel, String.valueOf(rankingItem.getTotal_scans()));
            String debug = TAG + " " + cardsCount;
            holder.cardCount.setText(cardsCount);

            // Rows match the user's entry by position number: RankingTask numbers the top list 1,
            // 2, 3… in order, so a highlighted entry with position 3 turns the third row red. Both
            // branches set every color because a recycled row may carry the other style.
            if (highlighted != null && rankingItem.getPosition() == highlighted.getPosition()) {
                holder.container.setBackgroundResource(R.color.red_panini_color);
                holder.bigPosition.setTextColor(ContextCompat.getColor(getContext(), R.color.white_panini_color));
                holder.position.setTextColor(ContextCompat.getColor(getContext(), R.color.white_panini_color));
                holder.nickname.setTextColor(ContextCompat.getColor(getContext(), R.color.white_panini_color));
                holder.cardCount.setTextColor(ContextCompat.getColor(getContext(), R.color.white_panini_color));
            } else {
                holder.container.setBackgroundResource(R.color.white_panini_color);
                holder.bigPosition.setTextColor(ContextCompat.getColor(getContext(), R.color.red_panini_color));
                holder.position.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_panini_color));
                holder.nickname.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_panini_color));
                holder.cardCount.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_panini_color));
            }

            return vi;
        }

        /**
         * Caches one row's views so that binding does not search the view tree again.
         */
        public class RowHolder {
            public LinearLayout container;
            public TextView bigPosition;
            public TextView position;
            public TextView nickname;
            public TextView cardCount;
        }
    }
}
