/*
 * Shows a titled wheel picker whose labels, title and first selection come from the fragment
 * arguments read in onCreateView. The hosting code reads the choice back through
 * getSelectedPosition, which needs onCreateView to have run so that wheelView is set.
 * truncateLabels is a static helper that shortens long labels.
 */
package settings.picker;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aigestudio.wheelpicker.WheelPicker;
import com.weltaren.collectors.R;

import java.util.ArrayList;
import java.util.List;

public class SettingsSelectorFragment extends Fragment {

    public static final String TAG = SettingsSelectorFragment.class.getSimpleName();

    public WheelPicker wheelView;

    public List<String> items = new ArrayList<>();

    public String title = null;

    public int selectedIndex = -1;

    /**
     * Label length limit; truncateLabels keeps 19 characters plus three dots, so a shortened label
     * is exactly this long.
     */
    private static final int DEFAULT_AMOUNT_OF_CHARS = 22;

    /**
     * Truncates labels longer than DEFAULT_AMOUNT_OF_CHARS to their first 19 characters followed by "...".
     */
    public static List<String> truncateLabels(List<String> labels) {
        List<String> result = new ArrayList<>();
        try {
            if (labels != null) {
                for (String label: labels) {
                    // Example: a 30-character label becomes its first 19 characters plus "...", 22
                    // in all. Labels of 22 characters or fewer, empty or null are added unchanged,
                    // and a null list gives an empty list.
                    if (!TextUtils.isEmpty(label) && label.length() > DEFAULT_AMOUNT_OF_CHARS) {
                        label = label.length() > 3 ? label.substring(0, 19) + "..." : "...";
                    }
                    result.add(label);
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return result;
    }

    // ============================
    // BEGIN OVERRIDE
    // ============================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            title = getArguments().getString("TITLE_TAG");
            // Items are replaced only when the key holds a value, otherwise the empty default list
            // stays; the cast is unchecked.
            if (getArguments().getSerializable("DATA_TAG") != null) {
                items = (List<String>) getArguments().getSerializable("DATA_TAG");
            }
            // getSerializable serves as a presence test, so a missing key leaves selectedIndex at
            // -1; getInt then reads the value.
            if (getArguments().getSerializable("SELECTED_INDEX_TAG") != null) {
                selectedIndex = getArguments().getInt("SELECTED_INDEX_TAG", -1);
            }
        }

        View rootView = inflater.inflate(R.layout.fragment_settings_selector, container, false);
        TextView text = (TextView) rootView.findViewById(R.id.fragment_settings_title);

        text.setText(title);

        wheelView = (WheelPicker) rootView.findViewById(R.id.loop_view);
        // The selection starts at the first row before the data and any passed index are applied.
        wheelView.setSelectedItemPosition(0, false);
        if (items != null && !items.isEmpty()) {
            // Set values
            wheelView.setData(items);
        }

        if (selectedIndex >= 0 && items != null && items.size() >= selectedIndex) {
            wheelView.setSelectedItemPosition(selectedIndex, false);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // ============================
    // END OVERRIDE
    // ============================

    public int getSelectedPosition() {
        // Returns -1 when there is nothing to pick, otherwise the wheel's current row; wheelView
        // must already exist.
        int result = -1;
        if (items != null && !items.isEmpty()) {
            result = wheelView.getCurrentItemPosition();
        }
        return result;
    }

}
