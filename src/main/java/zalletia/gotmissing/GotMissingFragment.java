/*
 * Shows a two-page pager of got and missing lists, with got, missing and swap buttons above it.
 * The two lists arrive as Serializable arguments under "GOTS" and "MISSINGS" and are read in
 * onCreate. Each time the inner adapter builds a page, it hands them to a fresh GotTabFragment or
 * MissingTabFragment. Page changes and button clicks keep the got and missing buttons' selected
 * state in step with the current page. The got and missing buttons also ask CeloMancaServices to
 * reload data for the collection held by MyApplication, and the swap button posts a message to the
 * shared SwapFlowHandler.
 */
package zalletia.gotmissing;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;
import com.weltaren.collectors.loginsystem.panini_passport.widgets.ViewPagerCustomizerFigurine;
import com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.CeloMancaServices;
import com.weltaren.icalciatori.fragments.swap_area.fragments.got_missing.beans.Missings;

import app.login.callbacks.RefreshMissings;
import app.swap.handler.SwapFlowHandler;
import app.zalletia.ZalleTiaFragment;
import zalletia.gotmissing.pages.GotTabFragment;
import zalletia.gotmissing.pages.MissingTabFragment;

public class GotMissingFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {


    /**
     * Adapter that manages the views
     */
    public class GotMissingPagerAdapter extends FragmentStatePagerAdapter {

        public GotMissingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment;
            Bundle arguments;

            switch (position) {

                // Page 0 is the got list and page 1 the missing list; onPageSelected and
                // onViewCreated use the same numbering.
                case 0:
                    fragment = new GotTabFragment();
                    arguments = new Bundle();
                    arguments.putSerializable("GOTS", gots);
                    fragment.setArguments(arguments);
                    return fragment;

                case 1:
                    fragment = new MissingTabFragment();
                    arguments = new Bundle();
                    arguments.putSerializable("MISSINGS", missings);
                    fragment.setArguments(arguments);
                    return fragment;

            }

            // Not reached while getCount returns 2, since the pager only asks for positions 0 and
            // 1.
            return null;

        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public float getPageWidth(int position) {
            return 1.0f;
        }

        /**
         * Returning null means the pager keeps no saved state for its pages, so they are rebuilt
         * from their arguments rather than restored.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        /**
         * POSITION_NONE marks every existing page as changed, so a notifyDataSetChanged call on
         * this adapter recreates both pages with the current lists.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }


    /**
     * Both start as empty Missings objects and are replaced in onCreate when arguments are
     * present.
     */
    public Missings gots = new Missings();
    public Missings missings = new Missings();

    public GotMissingPagerAdapter pagerAdapter;
    public ViewPagerCustomizerFigurine viewPager;

    public GotMissingFragment() {
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {

        // The pager can report a page change while this fragment has no view, so the buttons are
        // only touched while one exists.
        if (getView() != null) {

            switch (i) {

                case 0:
                    getView().findViewById(R.id.missing).setSelected(false);
                    getView().findViewById(R.id.got).setSelected(true);
                    break;

                case 1:
                    getView().findViewById(R.id.missing).setSelected(true);
                    getView().findViewById(R.id.got).setSelected(false);
                    break;

            }

        }

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View v) {

        // Created on every click but sent only in the swap branch.
        Message message = new Message();
        switch (v.getId()) {

            case R.id.missing:

                if (viewPager != null) {
                    viewPager.setCurrentItem(1, true);
                }

                // Assumes the fragment is attached; the refresh runs only when a collection is
                // loaded, using its SKU.
                MyApplication myApplication = (MyApplication) getActivity().getApplication();
                if (myApplication.collection != null) {
                    CeloMancaServices client = CeloMancaServices.getInstance(getContext());
                    client.refreshMissings(new RefreshMissings(client, myApplication.collection.getSku(), client, null));
                }

                if (v.isSelected()) {
                    break;
                }
                // not selected yet: falls through to the got tab handling

            case R.id.got:
                if (viewPager != null) {
                    viewPager.setCurrentItem(0, true);
                }

                MyApplication app = (MyApplication) getActivity().getApplication();
                if (app.collection != null) {
                    // Reloads the got list for the current collection's SKU whenever this branch
                    // runs, including when the missing branch continues into it.
                    CeloMancaServices.getInstance(getContext()).fetchGots(app.collection.getSku(), null);
                }
                break;

            // Swap only posts to the shared handler with what set to 3; it does not move the
            // pager.
            case R.id.swap:
                message.what = 3;
                SwapFlowHandler.getInstance().sendMessage(message);
                break;

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both fields are overwritten together from the same bundle, so a bundle lacking one key
        // leaves that field null.
        if (getArguments() != null) {
            gots = (Missings) getArguments().getSerializable("GOTS");
            missings = (Missings) getArguments().getSerializable("MISSINGS");
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_swap_area_got_missing, container, false);

        // A new pager comes with each new view; its adapter uses the child fragment manager so the
        // pages live and die with this fragment.
        viewPager = (ViewPagerCustomizerFigurine) rootView.findViewById(R.id.got_missing_view_pager);
        pagerAdapter = new GotMissingPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // remove this fragment first
        viewPager.removeOnPageChangeListener(this);
        // Removing first keeps a single registration of this fragment as page listener.
        viewPager.addOnPageChangeListener(this);

        // add listeners for the buttons
        rootView.findViewById(R.id.missing).setOnClickListener(this);
        rootView.findViewById(R.id.got).setOnClickListener(this);
        rootView.findViewById(R.id.swap).setOnClickListener(this);

        // The enabled state is read from the static flag once, when the view is built; later
        // changes to the flag are not applied here.
        rootView.findViewById(R.id.swap).setEnabled(ZalleTiaFragment.canSwap);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Applies the same button selection as onPageSelected for the page already showing when
        // the view is built, so the buttons match before any page change is reported.
        if (viewPager != null) {

            switch (viewPager.getCurrentItem()) {

                case 0:
                    view.findViewById(R.id.missing).setSelected(false);
                    view.findViewById(R.id.got).setSelected(true);
                    break;

                case 1:
                    view.findViewById(R.id.missing).setSelected(true);
                    view.findViewById(R.id.got).setSelected(false);
                    break;

            }

        }

    }
}
