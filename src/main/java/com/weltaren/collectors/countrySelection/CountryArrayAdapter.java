/*
 * Builds the country selector's rows from the Countries singleton and names the code lookups after
 * countries.
 */
package com.weltaren.collectors.countrySelection;

import android.content.Context;

import com.weltaren.common.countrySelection.Countries;

/**
 * Rows of CountrySelectorActivity: the country names of Countries, in the order of its codes.
 */
public class CountryArrayAdapter extends CodeArrayAdapter {

    public CountryArrayAdapter(Context context) {
        // Both arrays come from the same Countries object, so a name and its code share an index.
        super(context, Countries.get().countriesCommonName(), Countries.get().countries());
    }

    public int indexForCountry(String country) {
        return indexForCode(country);
    }

    public String countryForIndex(int index) {
        return codeForIndex(index);
    }
}
