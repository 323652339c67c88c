/*
 * Wheel-picker screen for choosing a top-level section of the checklist. The caller must set
 * collection, selectedSection and listener before the view is created. The wheel lists a
 * translated "All" entry at position 0, followed by the names of the root categories. The done
 * button maps the position back to a root category key, or to "*all*", hands it to the
 * ChecklistFragment with the group filter reset to "*all*", and pops this fragment off the back
 * stack.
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

public class SectionSelectorFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {


    public BaseFragmentActivity activity;
    /**
     * Index into the root category list; the wheel position is this index plus 1, because "All"
     * takes position 0.
     */
    public int selectedIndex = -1;
    public String selectedSection;
    public List<String> sectionNames;
    public Collection collection;
    public WheelPicker wheel;

    public interface SectionSelectorListener
    {
    }
    /**
     * Cast to ChecklistFragment in onClick, so it must be one.
     */
    public SectionSelectorListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_section_list, container, false);
        activity = (BaseFragmentActivity) getActivity();
        activity.hideSoftKeyboard();


        wheel = (WheelPicker)view.findViewById(R.id.loop_view);
        this.sectionNames = new ArrayList<>();
        // The "All" entry shifts every section one position down on the wheel.
        this.sectionNames.add(LanguageManager.getInstance().translate("checklist.section.button.all"));
        if(collection!=null && collection.getRootCategories()!=null)
        {
            for (String section : collection.getRootCategories()) {
                this.sectionNames.add(collection.getName(section));
            }
        }
        if (sectionNames != null && !sectionNames.isEmpty()) {
            // Only the display labels are truncated; onClick fetches the real keys from the
            // collection.
            sectionNames = SettingsSelectorFragment.truncateLabels(this.sectionNames);
            wheel.setData(sectionNames);
        }

        ((TextView) view.findViewById(R.id.fragment_settings_title)).setText( LanguageManager.getInstance().translate("title.sectionselector") );

        // Index of the selected section, 0 when it is not found.
        int count = 0;
        if(collection!=null&& collection.getRootCategories()!=null) {
            for (int i = 0; i < collection.getRootCategories().size(); i++) {
                // For example, with roots [s1, s2] and selectedSection s2, count becomes 1 and the
                // wheel is set to position 2.
                if (collection.getRootCategories().get(i).equals(this.selectedSection)) {
                    count = i;
                    break;
                }
            }
        }
        selectedIndex = count;
        if (selectedIndex >= 0 && sectionNames != null && sectionNames.size() >= selectedIndex) {

            // selectedSection must be non-null here; "*all*" selects the first position, and any
            // other unmatched value falls back to position 1, the first section.
            if(this.selectedSection.equals("*all*"))
            {
                wheel.setSelectedItemPosition(0, false);
            }
            else {
                wheel.setSelectedItemPosition(selectedIndex + 1, false);
            }
        }


        // Set click listener for done button.
        view.findViewById(R.id.done_button).setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides any visible soft keyboard.
        activity.hideSoftKeyboard();

        // The screen is reported under the same "Groups Selector" name as the group picker.
        AnalyticsTracker.trackScreen(getActivity(), "Groups Selector");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

    }

    @Override
    public void onClick(View v) {

        if (getActivity() != null) {
            final int selectedItemPosition = wheel.getCurrentItemPosition();

            // Position 0 is "All"; position p maps to root category p - 1.
            if(selectedItemPosition==0)
            {
                selectedSection = "*all*";
            }
            else {
                // Without a collection, an empty section key is sent.
                selectedSection = ((collection != null) ? collection.getRootCategories().get(selectedItemPosition - 1) : "");
            }

            ((ChecklistFragment) listener).setSectionFilters(this.selectedSection, "*all*");
            // The group filter was reset before popping, so a group from the previous section is
            // not carried into the new one.
            getActivity().getSupportFragmentManager().popBackStack();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Reports "Check List" again once the picker is gone.
        AnalyticsTracker.trackScreen(getActivity(), "Check List");
    }


}
