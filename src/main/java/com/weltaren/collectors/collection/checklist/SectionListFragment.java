/*
 * Picker shown over the checklist to choose one section. ChecklistFragment calls setCurrentSection
 * and setSectionFilterLister before the view is created. onCreateView checks that section in the
 * list, and a tap only updates currentSection; the Done button reports it to the listener and pops
 * this fragment off the back stack.
 */
package com.weltaren.collectors.collection.checklist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weltaren.collectors.R;

import it.norrelin.common.MultiGAIApplication;

public class SectionListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener
    {
    /**
     * Section key set by the caller and changed by each tap; it reaches the listener only on Done.
     */
    private String currentSection;

    private SectionListAdapter adapter;
    private OnSectionFilterLister sectionFilterLister;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
        {
        // Adapter view is the list view
        // View is the textview
        // i = indexOfSelectedItem
        // l = id (as per getItemId of the adapter)

        currentSection = adapter.getItem(i);
        }


    /**
     * Implemented by ChecklistFragment to receive the picked section key.
     */
    public interface OnSectionFilterLister
        {
        public void onSectionFilterChanged(String filter);
        }

    public void setSectionFilterLister(OnSectionFilterLister sectionFilterLister)
        {
        this.sectionFilterLister = sectionFilterLister;
        }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
        View v = inflater.inflate(R.layout.fragment_section_list, container, false);

        adapter = new SectionListAdapter(getActivity());
        // An unknown or null section resolves to index 0, so the All row is checked.
        adapter.setSelectedIndex(adapter.indexForSection(currentSection));
        ListView listView = (ListView)v.findViewById(R.id.sectionSelectorListView);
        // Single choice mode plus setItemChecked puts the check mark on the current section's row.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        int defSecIdx = adapter.indexForSection(currentSection);
        listView.setSelection(defSecIdx);
        listView.setItemChecked(defSecIdx, true);

        listView.setOnItemClickListener(this);

        v.findViewById(R.id.done_button).setOnClickListener(this);

        return v;
        }

    @Override
    public void onResume()
        {
        super.onResume();
        MultiGAIApplication.sendScreen("Groups Selector");
        }

    @Override
    public void onDestroy()
        {
        super.onDestroy();
        // Reports the checklist screen again, since closing the picker returns to it.
        MultiGAIApplication.sendScreen("Check List");
        }

    public void setCurrentSection(String currentSection)
        {
        this.currentSection = currentSection;
        }



    /**
     * Leaving without Done keeps the old filter. popBackStack removes the entry that
     * ChecklistFragment added to the back stack.
     */
    @Override
    public void onClick(View view)
        {
        if(getActivity() == null) return;
        sectionFilterLister.onSectionFilterChanged(currentSection);
        getActivity().getSupportFragmentManager().popBackStack();
        }
    }
