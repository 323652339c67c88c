/*
 * Lists the user's sent swaps from the SwapsSent bean passed as the SWAPS_SENT argument.
 * onCreateView binds its swapsSent list to a SwapSentListAdapter. A row tap does not navigate
 * here; it sends a Message with what set to 5 and the tapped item to the shared SwapFlowHandler.
 */
package app.swap.sent;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.weltaren.collectors.R;
import com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans.SwapsSent;

import app.swap.handler.SwapFlowHandler;
import swap.area.swap.adapter.SwapSentListAdapter;

public class SwapSentListFragment extends Fragment implements View.OnClickListener,
                                                                AdapterView.OnItemClickListener {

    // class fields
    public SwapsSent swapsSent;

    public SwapSentListFragment() {
        super();
        // Starts with an empty SwapsSent so onCreateView has a bean when no arguments were given.
        swapsSent = new SwapsSent();
    }

    // button listener
    @Override
    public void onClick(View v) {
    }

    /**
     * Item cell click listener
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes swapsSent.swapsSent, the list the adapter was built from.
        Message request = new Message();
        request.what = 5;
        request.obj = swapsSent.swapsSent.get(position);
        SwapFlowHandler.getInstance().sendMessage(request);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When arguments exist, the SWAPS_SENT value replaces the default bean, even if that value
        // is null.
        if(getArguments() != null) {

            // retrieve arguments
            swapsSent = (SwapsSent) getArguments().getSerializable("SWAPS_SENT");
        }
    }

    // lifecycle methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View mainView = inflater.inflate(R.layout.fragment_swap_area_sent, container, false);
        View listRoot = mainView;
        if(listRoot == null) {
            listRoot = this.getView();
        }
        // update list
        if(listRoot != null) {
            ListView theList = (ListView) listRoot.findViewById(R.id.sent_list_view);
            ListAdapter adapter = theList.getAdapter();
            // A new list has no adapter, so the adapter and the item listener are set together on
            // first binding; setSwapsSent then refreshes the data either way.
            if(adapter == null) {
                // create new adapter
                adapter = new SwapSentListAdapter(this.getActivity(), this.swapsSent.swapsSent);

                // set adapter
                theList.setAdapter(adapter);

                // register listeners
                theList.setOnItemClickListener(this);
            }
            // update data model
            ((SwapSentListAdapter)adapter).setSwapsSent(this.swapsSent.swapsSent);
        }
        return mainView;
    }
}
