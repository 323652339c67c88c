/*
 * Shows a collection's stickers in a grid, filtered by ownership (all, got, need, swap) and, under
 * "all", by section, and lets the user share the filtered list. The filter buttons, the section
 * button and the scan button all go through onClick. Filter changes go through setCurrentFilter
 * and section changes through setCurrentSectionFilter; both push the value to the grid adapter,
 * the visible controls and the hosting CollectionActivity. The adapter is rebuilt in each
 * onResume, so the two filter fields are the state that lasts: they are saved to the instance
 * Bundle and reapplied on resume. The section is chosen in a SectionListFragment, which calls back
 * onSectionFilterChanged.
 */
package com.weltaren.collectors.collection.checklist;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.weltaren.collectors.R;
import com.weltaren.collectors.collection.BaseCollectionFragment;
import com.weltaren.collectors.collection.CollectionActivity;
import com.weltaren.common.data.Collection;

import it.norrelin.common.BaseApplication;
import it.norrelin.common.MultiGAIApplication;
import it.norrelin.common.localization.Localization;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChecklistFragment extends BaseCollectionFragment implements View.OnClickListener, SectionListFragment.OnSectionFilterLister
    {
    /**
     * Grid adapter, recreated in each onResume from the inherited collection and null until the
     * first resume, which is why the setters check it before forwarding.
     */
    ChecklistStickersAdapter adapter;
    /**
     * One of the ChecklistStickersAdapter filter constants; the default 0 equals FilterAll, so a
     * fresh fragment starts unfiltered.
     */
    private int currentFilter = 0;

    /**
     * Group key of the chosen section, or the marker "*all*" for no section restriction;
     * setCurrentSectionFilter maps null to this marker.
     */
    private String currentSectionFilter = "*all*";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_checklist, container, false);

        view.findViewById(R.id.checklist_filter_button_all).setOnClickListener(this);
        view.findViewById(R.id.checklist_filter_button_got).setOnClickListener(this);
        view.findViewById(R.id.checklist_filter_button_need).setOnClickListener(this);
        view.findViewById(R.id.checklist_filter_button_swap).setOnClickListener(this);
        view.findViewById(R.id.checklist_scan_sticker).setOnClickListener(this);
        view.findViewById(R.id.section_button).setOnClickListener(this);

        // The fields are only restored here; onResume applies them once the adapter exists. getInt
        // yields 0 (FilterAll) if the key is absent.
        if(savedInstanceState != null)
            {
            currentFilter = savedInstanceState.getInt("currentFilter");

            currentSectionFilter = savedInstanceState.getString("currentSectionFilter");
            // A null value would break the equals checks in onResume and setCurrentSectionFilter,
            // so it falls back to the all-sections marker.
            if(currentSectionFilter == null)
                currentSectionFilter = "*all*";
            }

        return view;
        }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
        {
        // These keys must match the ones read back in onCreateView.
        savedInstanceState.putString("currentSectionFilter", currentSectionFilter);
        savedInstanceState.putInt("currentFilter", currentFilter);
        super.onSaveInstanceState(savedInstanceState);
        }

    /**
     * Builds a localized share message for the active filter by filling the template's
     * placeholders with the collection title and the matching item list, then hands it to the
     * platform share flow.
     */
    @Override
    protected void clickedShare()
        {
        // Defaults to true when the collection info lacks the key, so items are listed by
        // progressive number unless the collection opts out; the same flag drives the cell titles
        // in ChecklistStickersAdapter.
        boolean showProgressive = collection.getCollectionInfo().optBoolean("show_progressive", true);

        // FilterAll has no case, so nothing is shared under it; setCurrentFilter also hides the
        // share button for that filter.
        switch(currentFilter)
            {
            case ChecklistStickersAdapter.FilterGot:
                {
                MultiGAIApplication.sendEvent("social", "share", "checklist_got", 0);

                String msg = Localization.get().localize("share.message.got");
                String colName = collection.getCollectionTitle();
                // For example, three got items with progressives 1, 2 and 5 turn the [GOTSTICKERS]
                // token into "1, 2, 5".
                msg = msg.replace("[COLLECTIONTITLE]", colName);

                if(showProgressive)
                    msg = msg.replace("[GOTSTICKERS]", toListOfProgressive(collection.getGotItems()));
                else
                    msg = msg.replace("[GOTSTICKERS]", toListOfTitles(collection.getGotItems()));

                BaseApplication.shareContent(getActivity(), msg);
                break;
                }
            case ChecklistStickersAdapter.FilterNeed:
                {
                MultiGAIApplication.sendEvent("social", "share", "checklist_need", 0);

                String msg = Localization.get().localize("share.message.need");
                String colName = collection.getCollectionTitle();
                msg = msg.replace("[COLLECTIONTITLE]", colName);

                if(showProgressive)
                    msg = msg.replace("[NEEDSTICKERS]", toListOfProgressive(collection.getNeedItems()));
                else
                    msg = msg.replace("[NEEDSTICKERS]", toListOfTitles(collection.getNeedItems()));

                BaseApplication.shareContent(getActivity(), msg);
                break;
                }
            case ChecklistStickersAdapter.FilterSwap:
                {
                MultiGAIApplication.sendEvent("social", "share", "checklist_swap", 0);

                String msg = Localization.get().localize("share.message.swap");
                String colName = collection.getCollectionTitle();
                msg = msg.replace("[COLLECTIONTITLE]", colName);

                if(showProgressive)
                    msg = msg.replace("[SWAPSTICKERS]", toListOfProgressive(collection.getSwapItems()));
                else
                    msg = msg.replace("[SWAPSTICKERS]", toListOfTitles(collection.getSwapItems()));

                BaseApplication.shareContent(getActivity(), msg);
                break;
                }
            }
        }

    /**
     * Joins the progressive value from each item's metadata with ", ". The first flag keeps a
     * separator off the front, and an empty list yields "".
     */
    private CharSequence toListOfProgressive(ArrayList<JSONObject> items)
        {
        String itemsString = "";
        boolean first = true;
        for(JSONObject item : items)
            {
            if(! first) itemsString += ", ";

            Collection.Metadata meta = collection.getMetadataForCampaign(item);
            itemsString += meta.progressive;
            first = false;
            }
        return itemsString;
        }


    /**
     * Like toListOfProgressive but joins "title" fields and skips empty titles; first is cleared
     * only after a title is appended, so titles "A", "", "B" give "A, B" with no stray comma.
     */
    private CharSequence toListOfTitles(ArrayList<JSONObject> items)
        {
        String itemsString = "";
        boolean first = true;
        for(JSONObject object : items)
            {
            String title = object.optString("title");
            if(title == null || title.isEmpty()) continue;

            if(! first) itemsString += ", ";
            itemsString += title;
            first = false;
            }
        return itemsString;
        }

    @Override
    public void onResume()
        {
        super.onResume();

        // The fragment may be detached, or the inherited collection not set yet; without this
        // check the adapter would be built on a null collection.
        if(! isAdded() || getActivity() == null || collection == null) return;

        MultiGAIApplication.sendScreen("Check List");

        View v = getView();
        if(v != null)
            {
            // Instanciate grid view
            GridView gridview = (GridView) v.findViewById(R.id.checklistGridVIew);
            // A new adapter starts at FilterAll with all sections, so the saved filters are
            // reapplied next to rebuild its data and to sync the buttons and the activity.
            adapter = new ChecklistStickersAdapter(getActivity(), collection);
            gridview.setAdapter(adapter);

            setCurrentFilter(currentFilter);
            setCurrentSectionFilter(currentSectionFilter);

            // When neither filter narrows the list, the section picker opens by itself on every
            // resume.
            if(currentFilter == ChecklistStickersAdapter.FilterAll && currentSectionFilter.equals("*all*"))
                onSectionButtonClicked();
            }
        }




    @Override
    public void onClick(View view)
        {
        // Each filter button maps to its adapter constant; any other view ID does nothing.
        switch(view.getId())
            {
            case R.id.checklist_filter_button_all:
                setCurrentFilter(ChecklistStickersAdapter.FilterAll);
                break;

            case R.id.checklist_filter_button_got:
                setCurrentFilter(ChecklistStickersAdapter.FilterGot);
                break;

            case R.id.checklist_filter_button_need:
                setCurrentFilter(ChecklistStickersAdapter.FilterNeed);
                break;

            case R.id.checklist_filter_button_swap:
                setCurrentFilter(ChecklistStickersAdapter.FilterSwap);
                break;

            case R.id.section_button:
                onSectionButtonClicked();
                break;

            case R.id.checklist_scan_sticker:
                onScanStickersClicked();
                break;
            }
        }

    /**
     * Adds the picker over the badges_fragment container and puts it on the back stack, so the
     * picker's Done button can remove it with popBackStack. The current section is passed in so
     * the list can check it, and this fragment is registered to receive the new one.
     */
    private void onSectionButtonClicked()
        {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        SectionListFragment slf = new SectionListFragment();
        slf.setCurrentSection(currentSectionFilter);
        slf.setSectionFilterLister(this);
        fragmentManager.beginTransaction().add(R.id.badges_fragment, slf).addToBackStack("SectionListFragment").commit();
        }

    private void onScanStickersClicked()
        {
        // The cast requires the host to be a CollectionActivity.
        CollectionActivity ca = ((CollectionActivity)getActivity());
        ca.startStickerScanner();
        }

    /**
     * Stores the filter, forwards it to the adapter (which reloads its data), marks only the
     * matching filter button as selected, and shows either the section selector or the share
     * button. The value is then passed to the activity.
     */
    public void setCurrentFilter(int currentFilter)
        {
        this.currentFilter = currentFilter;
        if(adapter != null)
            adapter.setCurrentFilter(currentFilter);

        if(getView() != null)
            {
            getView().findViewById(R.id.checklist_filter_button_all).setSelected(currentFilter == ChecklistStickersAdapter.FilterAll);
            getView().findViewById(R.id.checklist_filter_button_got).setSelected(currentFilter == ChecklistStickersAdapter.FilterGot);
            getView().findViewById(R.id.checklist_filter_button_need).setSelected(currentFilter == ChecklistStickersAdapter.FilterNeed);
            getView().findViewById(R.id.checklist_filter_button_swap).setSelected(currentFilter == ChecklistStickersAdapter.FilterSwap);
            }

        // Sections narrow only the FilterAll list in the adapter, so the selector is hidden for
        // other filters; clickedShare has no message for FilterAll, so the share button is hidden
        // there.
        if(currentFilter == ChecklistStickersAdapter.FilterAll)
            {
            openSectionFilter();
            hideShareButton();
            }
        else
            {
            closeSectionFilter();
            showShareButton();
            }

        // Notification activity
        CollectionActivity ca = (CollectionActivity)getActivity();
        // The activity is null once detached; then only local state changes.
        if(ca != null)
            ca.setCurrentFilter(currentFilter);
        }

    /**
     * Uses VISIBLE here and GONE in closeSectionFilter, so a closed section row takes no layout
     * space.
     */
    private void openSectionFilter()
        {
        if(getView() == null) return;
        View sectionButton = getView().findViewById(R.id.section_selector_buttons);
        if(sectionButton != null)
            sectionButton.setVisibility(View.VISIBLE);
        }

    private void closeSectionFilter()
        {
        if(getView() == null) return;
        View sectionButton = getView().findViewById(R.id.section_selector_buttons);
        if(sectionButton != null)
            sectionButton.setVisibility(View.GONE);
        }

    private void showShareButton()
        {
        if(getView() == null) return;
        View sectionButton = getView().findViewById(R.id.btn_share);
        if(sectionButton != null)
            sectionButton.setVisibility(View.VISIBLE);
        }

    /**
     * INVISIBLE keeps the share button's layout space, so neighbouring views do not shift when it
     * toggles.
     */
    private void hideShareButton()
        {
        if(getView() == null) return;
        View sectionButton = getView().findViewById(R.id.btn_share);
        if(sectionButton != null)
            sectionButton.setVisibility(View.INVISIBLE);
        }

    public int getCurrentFilter()
        {
        return currentFilter;
        }

    public String getCurrentSectionFilter()
        {
        return currentSectionFilter;
        }

    /**
     * Turns null into "*all*", labels the section button with the localized "all" text or the
     * group's "title" from group metadata, then forwards to the adapter and the activity. If the
     * key has no metadata entry, the button keeps its previous text.
     */
    public void setCurrentSectionFilter(String currentSectionFilter)
        {
        if(currentSectionFilter == null) currentSectionFilter = "*all*";
        this.currentSectionFilter = currentSectionFilter;

        if(getView() != null)
            {
            TextView sectionButton = (TextView) getView().findViewById(R.id.section_button);
            if(currentSectionFilter.equals("*all*"))
                {
                sectionButton.setText(Localization.get().localize("checklist.section.button.all"));
                }
            else
                {
                JSONObject groupMeta = collection.getGroupMetadata().optJSONObject(currentSectionFilter);
                if(groupMeta != null)
                    sectionButton.setText(groupMeta.optString("title"));
                }
            }

        if(adapter != null)
            adapter.setCurrentSectionFilter(currentSectionFilter);

        // Notification activity
        CollectionActivity ca = (CollectionActivity)getActivity();
        if(ca != null)
            ca.setCurrentSectionFilter(currentSectionFilter);
        }

    /**
     * Called from SectionListFragment's Done button with the picked section key.
     */
    @Override
    public void onSectionFilterChanged(String filter)
        {
        setCurrentSectionFilter(filter);
        }
    }
