package com.weltaren.collectors.countrySelection;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.weltaren.common.countrySelection.Countries;

import java.util.Arrays;

/**
 * Rows of CountrySelectorActivity: the country names of Countries, in the order of its codes, with
 * the selected row checked.
 */
public class CountryArrayAdapter extends ArrayAdapter<String> {

    private final String[] codes;
    private int selectedIndex = -1;

    public CountryArrayAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_single_choice, Countries.get().countriesCommonName());
        codes = Countries.get().countries();
    }

    /** -1 when the code is not in the list. */
    public int indexForCountry(String country) {
        return Arrays.asList(codes).indexOf(country);
    }

    /** null when no row is selected. */
    public String countryForIndex(int index) {
        return index >= 0 && index < codes.length ? codes[index] : null;
    }

    public int selectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        ((CheckedTextView) row).setChecked(position == selectedIndex);
        return row;
    }
}
