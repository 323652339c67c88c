package com.weltaren.collectors.countrySelection;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import it.norrelin.common.localization.Localization;

import java.util.Arrays;

/**
 * Rows of LanguageSelectorActivity: the language names of Localization, in the order of its codes,
 * with the selected row checked.
 */
public class LanguageArrayAdapter extends ArrayAdapter<String> {

    private final String[] codes;
    private int selectedIndex = -1;

    public LanguageArrayAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_single_choice, Localization.get().languagesCommonName());
        codes = Localization.get().languages();
    }

    /** -1 when the code is not in the list. */
    public int indexForLanguage(String language) {
        return Arrays.asList(codes).indexOf(language);
    }

    /** null when no row is selected. */
    public String languageForIndex(int index) {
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
