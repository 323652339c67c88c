// Stand-in for the aigestudio WheelPicker library view (not served by any registry): a single-choice
// list over the framework's ListView that shows the items it is given and reports the selected position.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub is a ListView rather than the library's custom-drawn wheel View, so its selection
 * moves only when a row is tapped, not when scrolling settles on the centre item.
 */
public class WheelPicker extends ListView {

    private final List<Object> data = new ArrayList<>();
    private final ArrayAdapter<Object> adapter;
    private int selectedItemPosition;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, data);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedItemPosition = position;
            }
        });
    }

    /** Replaces the shown items; the selection is kept when it still fits, else moved to the last item. */
    public void setData(List data) {
        this.data.clear();
        if (data != null) this.data.addAll(data);
        adapter.notifyDataSetChanged();
        setSelectedItemPosition(selectedItemPosition, false);
    }

    /** The position is clamped to the items shown. */
    public void setSelectedItemPosition(int position, boolean animated) {
        position = Math.min(position, data.size() - 1);
        position = Math.max(position, 0);
        selectedItemPosition = position;
        if (!data.isEmpty()) {
            setItemChecked(position, true);
            if (animated) smoothScrollToPosition(position);
            else setSelection(position);
        }
    }

    public int getCurrentItemPosition() {
        return selectedItemPosition;
    }
}
