/*
 * Pager fragment that shows two swap lists. onCreate takes the received and sent lists from its
 * arguments. onCreateView builds a ViewPager in code and backs it with a FragmentStatePagerAdapter
 * on the child fragment manager. Every page gets both lists in its arguments. The pager id is kept
 * across state saves so that restored pages find their container again.
 */
package swap.area.swap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans.SwapsRecived;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans.SwapsSent;

import app.swap.sent.SwapRecivedListFragment;
import app.swap.sent.SwapSentListFragment;

/**
 * The "swaps" section of the swap area: a pager over the user's swap lists, built from the lists
 * ZalleTiaFragment hands over under "SWAPS_RECIVED" and "SWAPS_SENT": received swaps first
 * (SwapRecivedListFragment), then sent ones (SwapSentListFragment).
 */
public class SwapPagerFragment extends Fragment {

    /**
     * Defaults are set so that pages still get non-null lists when the arguments lack one.
     */
    public SwapsRecived receivedSwaps = new SwapsRecived();
    public SwapsSent sentSwaps = new SwapsSent();

    public ViewPager viewPager;
    public SwapPagerAdapter pagerAdapter;
    /**
     * Zero means no id has been given yet.
     */
    private int pagerId;

    public class SwapPagerAdapter extends FragmentStatePagerAdapter {

        public SwapPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the received list and every other position is the sent list; getCount
            // limits the positions to 0 and 1.
            Fragment fragment = position == 0 ? new SwapRecivedListFragment() : new SwapSentListFragment();
            Bundle arguments = new Bundle();
            // Both lists are given to both pages, whichever page is being built.
            arguments.putSerializable("SWAPS_RECIVED", receivedSwaps);
            arguments.putSerializable("SWAPS_SENT", sentSwaps);
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are built again on a refresh, so replaced lists reach them.
            return POSITION_NONE;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            pagerId = savedInstanceState.getInt("PAGER_ID");
        }

        if (getArguments() != null) {
            // A missing entry keeps the empty default instead of replacing it with null.
            if (getArguments().getSerializable("SWAPS_RECIVED") != null) {
                receivedSwaps = (SwapsRecived) getArguments().getSerializable("SWAPS_RECIVED");
            }
            if (getArguments().getSerializable("SWAPS_SENT") != null) {
                sentSwaps = (SwapsSent) getArguments().getSerializable("SWAPS_SENT");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The result of the super call is not used; the view is built entirely in code.
        super.onCreateView(inflater, container, savedInstanceState);

        viewPager = new ViewPager(getActivity());
        // The pages are placed in the pager by its id.
        if (pagerId == 0) {
            // generateViewId never returns 0, so a saved non-zero id is reused and a fresh one is
            // made only on the first creation.
            pagerId = View.generateViewId();
        }
        viewPager.setId(pagerId);
        viewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The child fragment manager makes the pages belong to this fragment, so they are saved
        // and restored with it.
        pagerAdapter = new SwapPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        return viewPager;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a recreated pager would get a new id, and the restored page fragments
        // could not be put back into it.
        outState.putInt("PAGER_ID", pagerId);
    }
}
