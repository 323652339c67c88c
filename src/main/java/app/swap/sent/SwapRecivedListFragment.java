/*
 * Lists received swaps read from the arguments in onCreate, using the sent page's layout and
 * SwapRecivedListAdapter. The adapter and onItemClick use the same list object, so a row's
 * position is the swap's index in it.
 */
package app.swap.sent;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.weltaren.collectors.R;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans.SwapsRecived;

import app.swap.handler.SwapFlowHandler;
import swap.area.swap.adapter.SwapRecivedListAdapter;

/**
 * Lists received swaps (argument "SWAPS_RECIVED"), as SwapSentListFragment lists the sent ones.
 * Tapping a row passes that swap to SwapFlowHandler (message 4), which opens its detail.
 */
public class SwapRecivedListFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Empty until onCreate replaces it with the argument; when there are no arguments this default
     * stays.
     */
    public SwapsRecived swapsRecived = new SwapsRecived();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A new Message is made for each tap, since a message that has been sent belongs to the
        // handler's queue.
        Message request = new Message();
        request.what = 4;
        // Same list as the adapter's, so the tapped position picks the swap shown in that row.
        request.obj = swapsRecived.swapsRecived.get(position);
        SwapFlowHandler.getInstance().sendMessage(request);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            swapsRecived = (SwapsRecived) getArguments().getSerializable("SWAPS_RECIVED");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The sent page's layout serves: one list.
        View mainView = inflater.inflate(R.layout.fragment_swap_area_sent, container, false);
        // The list id comes from the inflated sent layout.
        ListView theList = (ListView) mainView.findViewById(R.id.sent_list_view);
        theList.setAdapter(new SwapRecivedListAdapter(getActivity(), swapsRecived.swapsRecived));
        theList.setOnItemClickListener(this);
        return mainView;
    }
}
