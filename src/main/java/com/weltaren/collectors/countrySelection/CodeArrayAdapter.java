/*
 * Builds checked rows from two parallel arrays: names are shown, codes identify entries, and the
 * same index selects both. The selected index is kept here, and getView checks the row at that
 * index.
 */
package com.weltaren.collectors.countrySelection;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.Arrays;

/**
 * Rows of a selector screen: names shown in the order of their codes, with the selected row checked.
 */
public class CodeArrayAdapter extends ArrayAdapter<String> {

    /**
     * Parallel to the names: codes[i] belongs to the row at position i.
     */
    private final String[] codes;
    private int selectedIndex = -1;

    public CodeArrayAdapter(Context context, String[] names, String[] codes) {
        super(context, android.R.layout.simple_list_item_single_choice, names);
        this.codes = codes;
    }

    /** -1 when the code is not in the list. */
    public int indexForCode(String code) {
        // Linear search by equals; for example, with codes {"a","b"} the code "b" gives 1.
        return Arrays.asList(codes).indexOf(code);
    }

    /** null when no row is selected. */
    public String codeForIndex(int index) {
        return index >= 0 && index < codes.length ? codes[index] : null;
    }

    public int selectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        // Does not redraw; rows take the new state the next time they are drawn.
        selectedIndex = index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        ((CheckedTextView) row).setChecked(position == selectedIndex);
        return row;
    }
}
