/*
 * Mirrors GotTabFragment for the missing list. onCreate reads the "MISSINGS" argument set by
 * GotMissingFragment's pager adapter, and onCreateView shows its inner missings list through a
 * MissingListAdapter in a ListView. Item clicks are routed to this fragment but handled by empty
 * callbacks.
 */
package zalletia.gotmissing.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.weltaren.collectors.R;
import com.weltaren.icalciatori.fragments.swap_area.fragments.got_missing.beans.Missings;

import zalletia.gotmissing.adapters.MissingListAdapter;

public class MissingTabFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Starts empty and is replaced only when arguments exist; the pager adapter's page 1 always
     * sets them.
     */
    public Missings missings = new Missings();

    public MissingTabFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            missings = (Missings) getArguments().getSerializable("MISSINGS");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_swap_area_missing, container, false);
        View view = rootView;
        if (view == null) {
            view = getView();
        }

        if (view != null) {

            ListView listView = (ListView) view.findViewById(R.id.missing_list_view);
            MissingListAdapter adapter = (MissingListAdapter) listView.getAdapter();
            // Only a ListView without an adapter gets a new adapter and this fragment as item
            // click listener, so the listener is not set twice.
            if (adapter == null) {
                adapter = new MissingListAdapter(getActivity(), missings.missings);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(this);
            }

            // Runs on the creation path too, keeping a single update call for both cases.
            adapter.setItems(missings.missings);

        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
