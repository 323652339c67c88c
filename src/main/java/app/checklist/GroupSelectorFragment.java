/*
 * Wheel-picker screen for choosing a group inside the section sectionKey. The caller must set
 * collection, sectionKey, selectedGroup and listener before the view is created, because
 * onCreateView reads them. The wheel lists a translated "All" entry at position 0, followed by the
 * names of the section's children. The done button maps the wheel position back to a child key, or
 * to "*all*", passes it to the ChecklistFragment together with the current section filter, and
 * pops this fragment off the back stack.
 */
package app.checklist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.analytics.AnalyticsTracker;
import app.i18n.LanguageManager;
import settings.picker.SettingsSelectorFragment;

import com.aigestudio.wheelpicker.WheelPicker;
import com.weltaren.collectors.BaseFragmentActivity;
import com.weltaren.collectors.R;
import com.weltaren.common.data.Collection;

import java.util.ArrayList;
import java.util.List;

public class GroupSelectorFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {


    public BaseFragmentActivity activity;
    /**
     * Index into the child list, not the wheel position; the wheel position is this index plus 1,
     * because "All" takes position 0.
     */
    public int selectedIndex = -1;
    public String selectedGroup;
    public List<String> groupNames;
    public Collection collection;
    public String sectionKey;
    public WheelPicker wheel;

    public interface GroupSelectorListener
    {
    }
    /**
     * Cast to ChecklistFragment in onClick, so it must be one.
     */
    public GroupSelectorListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_section_list, container, false);
        activity = (BaseFragmentActivity) getActivity();
        activity.hideSoftKeyboard();

        wheel = (WheelPicker)view.findViewById(R.id.loop_view);
        this.groupNames = new ArrayList<>();
        // The "All" entry shifts every child one position down on the wheel.
        this.groupNames.add(LanguageManager.getInstance().translate("checklist.section.button.all"));
        if(collection!=null && collection.getCategoryChildren(sectionKey)!=null)
        {
            for (String group : collection.getCategoryChildren(sectionKey)) {
                this.groupNames.add(collection.getName(group));
            }
        }
        if (groupNames != null && !groupNames.isEmpty()) {
            // Only the display labels are truncated; onClick looks the keys up again from the
            // collection.
            groupNames = SettingsSelectorFragment.truncateLabels(this.groupNames);
            wheel.setData(groupNames);
        }

        ((TextView) view.findViewById(R.id.fragment_settings_title)).setText( LanguageManager.getInstance().translate("title.sectionselector") );

        // Index of the selected group, 0 when it is not found.
        int count = 0;
        if(collection!=null&& collection.getCategoryChildren(sectionKey)!=null) {
            for (int i = 0; i < collection.getCategoryChildren(sectionKey).size(); i++) {
                // For example, with children [g1, g2, g3] and selectedGroup g3, count becomes 2
                // and the wheel is set to position 3.
                if (collection.getCategoryChildren(sectionKey).get(i).equals(this.selectedGroup)) {
                    count = i;
                    break;
                }
            }
        }
        selectedIndex = count;
        if (selectedIndex >= 0 && groupNames != null && groupNames.size() >= selectedIndex) {

            // selectedGroup must be non-null here; "*all*" always selects the first position, and
            // any other unmatched value lands on position 1, the first child.
            if(this.selectedGroup.equals("*all*"))
            {
                wheel.setSelectedItemPosition(0, false);
            }
            else{
                wheel.setSelectedItemPosition(selectedIndex+1 , false);
            }
        }


        // Set click listener for done button.
        view.findViewById(R.id.done_button).setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsTracker.trackScreen(getActivity(), "Groups Selector");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

    }

    @Override
    public void onClick(View v) {

        if (getActivity() != null) {
            // Position 0 is "All"; position p maps to child p - 1, so position 2 gives the second
            // child.
            final int selectedItemPosition = wheel.getCurrentItemPosition();
            if(selectedItemPosition==0)
            {
                selectedGroup = "*all*";
            }
            else {
                // Without a collection, an empty group key is sent.
                selectedGroup = collection != null ? collection.getCategoryChildren(this.sectionKey).get(selectedItemPosition - 1) : "";
            }

            ((ChecklistFragment)listener).setSectionFilters( ((ChecklistFragment)listener).sectionFilter ,this.selectedGroup);
            // The filter is applied before popping, so the checklist is already filtered when it
            // reappears.
            getActivity().getSupportFragmentManager().popBackStack();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Reports the screen as "Check List" again on the way out, matching the "Groups Selector"
        // report in onResume.
        AnalyticsTracker.trackScreen(getActivity(), "Check List");
    }


}
