/*
 * Shows the got list passed in by GotMissingFragment in a ListView. onCreate takes the list from
 * the "GOTS" argument, and onCreateView binds its inner missings list to a GotListAdapter. The
 * click callbacks are registered but do nothing.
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

import zalletia.gotmissing.adapters.GotListAdapter;

public class GotTabFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Holds the got list despite its name; it stays an empty Missings when no arguments are set.
     */
    public Missings missings = new Missings();

    public GotTabFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            missings = (Missings) getArguments().getSerializable("GOTS");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_swap_area_got, container, false);

        View view = rootView;
        if (view == null) {
            view = getView();
        }

        if (view != null) {

            ListView listView = view.findViewById(R.id.got_list_view);
            GotListAdapter adapter = (GotListAdapter) listView.getAdapter();
            // A freshly inflated ListView has no adapter, so the adapter and item click listener
            // are set here; if one is already present, only its items are replaced below.
            if (adapter == null) {
                adapter = new GotListAdapter(getActivity(), missings.missings);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(this);
            }

            // Called on both paths, so the adapter always ends up showing the current
            // missings.missings list.
            adapter.setItems(missings.missings);

        }

        return rootView;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
